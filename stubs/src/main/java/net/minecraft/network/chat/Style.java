// Stand-in for Minecraft's Style: whether text is in italics.
package net.minecraft.network.chat;

public record Style(boolean italic) {
	public Style withItalic(Boolean italic) {
		return new Style(italic);
	}
}
