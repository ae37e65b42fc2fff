// Stand-in for Minecraft's FluidState: the fluid in a block, none in this dry world.
package net.minecraft.world.level.material;

public record FluidState(boolean isEmpty) {
}
