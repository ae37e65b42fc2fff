// Stand-in for Minecraft's EquipmentSlot: where a mob wears equipment.
package net.minecraft.world.entity;

public enum EquipmentSlot {
	BODY
}
