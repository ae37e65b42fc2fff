// Stand-in for Minecraft's FishingHook: a cast bobber and the entity it hooked.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class FishingHook extends Entity {
	private final Entity hookedIn;

	public FishingHook(Level level, double x, double y, double z, Entity hookedIn) {
		super(level);
		setPos(x, y, z);
		this.hookedIn = hookedIn;
	}

	public Entity getHookedIn() {
		return hookedIn;
	}
}
