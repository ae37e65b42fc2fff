// Stand-in for Minecraft's Entity: something in a level with a position, rotation and motion.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Entity {
	private static final double EYE_HEIGHT = 1.62D;
	private static final double PICK_STEP = 0.05D;

	private final Level level;
	private final UUID uuid = UUID.randomUUID();
	private double x;
	private double y;
	private double z;
	private float yRot;
	private float xRot;
	private Vec3 deltaMovement = new Vec3(0.0D, 0.0D, 0.0D);
	public boolean hurtMarked;
	public boolean horizontalCollision;
	public boolean verticalCollision;

	public Entity(Level level) {
		this.level = level;
	}

	public Level level() {
		return level;
	}

	public UUID getUUID() {
		return uuid;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public void setPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void snapTo(double x, double y, double z, float yRot, float xRot) {
		setPos(x, y, z);
		this.yRot = yRot;
		this.xRot = xRot;
	}

	public void teleportTo(double x, double y, double z) {
		setPos(x, y, z);
	}

	public BlockPos blockPosition() {
		return BlockPos.containing(x, y, z);
	}

	public Vec3 getDeltaMovement() {
		return deltaMovement;
	}

	public void setDeltaMovement(Vec3 deltaMovement) {
		this.deltaMovement = deltaMovement;
	}

	/**
	 * Always true here; Minecraft's entities report false once removed.
	 */
	public boolean isAlive() {
		return true;
	}

	public boolean onGround() {
		return level.isSolid(BlockPos.containing(x, y - PICK_STEP, z));
	}

	public void resetFallDistance() {
	}

	/**
	 * partialTick and fluids are ignored and the ray is sampled in 0.05-block steps from eye
	 * height, whereas Minecraft clips against exact block shapes.
	 */
	public HitResult pick(double distance, float partialTick, boolean fluids) {
		double yaw = Math.toRadians(yRot);
		double pitch = Math.toRadians(xRot);
		Vec3 step = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch)).scale(PICK_STEP);
		Vec3 point = new Vec3(x, y + EYE_HEIGHT, z);
		for (double travelled = 0.0D; travelled <= distance; travelled += PICK_STEP) {
			BlockPos pos = BlockPos.containing(point.x(), point.y(), point.z());
			if (level.isSolid(pos)) {
				return new BlockHitResult(pos);
			}

			point = point.add(step);
		}

		return new HitResult(HitResult.Type.MISS);
	}
}
