// Stand-in for Minecraft's InteractionResult: a listener's answer to an item's use.
package net.minecraft.world;

public enum InteractionResult {
	PASS
}
