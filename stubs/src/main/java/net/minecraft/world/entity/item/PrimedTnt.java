// Stand-in for Minecraft's PrimedTnt: lit TNT with a fuse in ticks.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity {
	private int fuse;

	public PrimedTnt(Level level, double x, double y, double z, LivingEntity owner) {
		super(level);
		setPos(x, y, z);
	}

	public void setFuse(int fuse) {
		this.fuse = fuse;
	}

	public int getFuse() {
		return fuse;
	}
}
