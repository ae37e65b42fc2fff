// Stand-in for Minecraft's Player: a living entity with an inventory and maybe a bobber out.
package net.minecraft.world.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
	private final Inventory inventory = new Inventory();
	public FishingHook fishing;

	public Player(Level level) {
		super(level);
	}

	public Inventory getInventory() {
		return inventory;
	}

	/**
	 * The hand is ignored, so the off hand also gives the selected hotbar slot.
	 */
	public ItemStack getItemInHand(InteractionHand hand) {
		return inventory.getItem(inventory.getSelectedSlot());
	}

	public void drop(ItemStack stack, boolean throwRandomly) {
		level().addFreshEntity(new ItemEntity(level(), getX(), getY(), getZ(), stack));
	}
}
