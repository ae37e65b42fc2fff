// Stand-in for Minecraft's MobEffects: the effects the mod gives.
package net.minecraft.world.effect;

public final class MobEffects {
	public static final String STRENGTH = "strength";
	public static final String SPEED = "speed";
	public static final String FIRE_RESISTANCE = "fire_resistance";
}
