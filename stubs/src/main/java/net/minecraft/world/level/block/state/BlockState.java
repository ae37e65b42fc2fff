// Stand-in for Minecraft's BlockState: a block that is solid dry stone or air.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public record BlockState(boolean solid) {
	public VoxelShape getCollisionShape(Level level, BlockPos pos) {
		return new VoxelShape(!solid);
	}

	public FluidState getFluidState() {
		return new FluidState(true);
	}
}
