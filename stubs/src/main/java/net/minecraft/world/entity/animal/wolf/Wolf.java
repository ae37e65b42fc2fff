// Stand-in for Minecraft's Wolf: a wolf that a player can tame.
package net.minecraft.world.entity.animal.wolf;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Wolf extends LivingEntity {
	private Player owner;

	public Wolf(EntityType<? extends Wolf> type, Level level) {
		super(level);
	}

	public void tame(Player owner) {
		this.owner = owner;
	}

	public Player getOwner() {
		return owner;
	}

	public void setPersistenceRequired() {
	}
}
