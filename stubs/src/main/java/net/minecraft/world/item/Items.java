// Stand-in for Minecraft's Items: the items the mod uses.
package net.minecraft.world.item;

public final class Items {
	public static final Item FISHING_ROD = new Item("fishing_rod", 64);
	public static final Item STICK = new Item("stick", 0);
	public static final Item STRING = new Item("string", 0);
	public static final Item TNT = new Item("tnt", 0);
	public static final Item WOLF_ARMOR = new Item("wolf_armor", 64);
}
