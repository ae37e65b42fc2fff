// Stand-in for Minecraft's Item: a kind of item and how much damage it takes before it breaks.
package net.minecraft.world.item;

public record Item(String name, int maxDamage) {
	@Override
	public String toString() {
		return name;
	}
}
