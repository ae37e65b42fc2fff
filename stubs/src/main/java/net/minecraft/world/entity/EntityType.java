// Stand-in for Minecraft's EntityType: the kinds of entity the mod creates.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.wolf.Wolf;

public final class EntityType<T extends Entity> {
	public static final EntityType<Wolf> WOLF = new EntityType<>();
}
