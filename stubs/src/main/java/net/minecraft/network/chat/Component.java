// Stand-in for Minecraft's Component: a piece of styled text.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

public record Component(String getString, Style style) {
	public static Component literal(String text) {
		return new Component(text, new Style(false));
	}

	public Component withStyle(UnaryOperator<Style> styleChange) {
		return new Component(getString, styleChange.apply(style));
	}

	@Override
	public String toString() {
		// Unlike Minecraft's Component, this prints only the quoted text and an italics note.
		return '"' + getString + '"' + (style.italic() ? " in italics" : "");
	}
}
