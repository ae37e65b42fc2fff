// Stand-in for Minecraft's ExplosionDamageCalculator: how hard an explosion pushes an entity.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

public class ExplosionDamageCalculator {
	public float getKnockbackMultiplier(Entity entity) {
		return 1.0F;
	}
}
