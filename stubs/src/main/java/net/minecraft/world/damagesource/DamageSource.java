// Stand-in for Minecraft's DamageSource, which the mod only passes as null.
package net.minecraft.world.damagesource;

public final class DamageSource {
}
