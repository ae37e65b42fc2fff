// Stand-in for Minecraft's Level: a flat world of stone below y 64, its entities and its explosions.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class Level {
	private static final int GROUND_Y = 64;

	private final List<Entity> entities = new ArrayList<>();
	private final List<Explosion> explosions = new ArrayList<>();

	public boolean isClientSide() {
		return false;
	}

	public int getMinY() {
		return -64;
	}

	public int getMaxY() {
		return 319;
	}

	public BlockState getBlockState(BlockPos pos) {
		return new BlockState(pos.getY() >= getMinY() && pos.getY() < GROUND_Y);
	}

	public boolean isSolid(BlockPos pos) {
		return !getBlockState(pos).getCollisionShape(this, pos).isEmpty();
	}

	public boolean addFreshEntity(Entity entity) {
		return entities.add(entity);
	}

	public List<Entity> getAllEntities() {
		return entities;
	}

	public List<Player> players() {
		return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
	}

	public List<Explosion> getExplosions() {
		return explosions;
	}

	/**
	 * Only records the explosion and pushes entities within twice the radius; blocks, damage, fire
	 * and the interaction mode are ignored, unlike Minecraft.
	 */
	public void explode(Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
		explosions.add(new Explosion(new Vec3(x, y, z), radius));
		for (Entity entity : entities) {
			Vec3 away = new Vec3(entity.getX() - x, entity.getY() - y, entity.getZ() - z);
			double distance = away.length();
			if (distance == 0.0D || distance > 2.0D * radius) {
				continue;
			}

			double knockbackMultiplier = calculator == null ? 1.0D : calculator.getKnockbackMultiplier(entity);
			double push = (1.0D - distance / (2.0D * radius)) * knockbackMultiplier;
			entity.setDeltaMovement(entity.getDeltaMovement().add(away.scale(push / distance)));
		}
	}

	public record Explosion(Vec3 centre, float radius) {
	}

	public enum ExplosionInteraction {
		TNT
	}
}
