// Stand-in for Minecraft's Inventory: a player's 36 slots, whose selected hotbar slot is the main hand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class Inventory {
	private static final int HOTBAR_SIZE = 9;

	private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
	private int selected;

	/**
	 * Puts the whole stack in the first empty slot without merging into matching stacks, unlike
	 * Minecraft.
	 */
	public boolean add(ItemStack stack) {
		for (int slot = 0; slot < items.size(); slot++) {
			if (items.get(slot).isEmpty()) {
				items.set(slot, stack);
				return true;
			}
		}

		return false;
	}

	public int getContainerSize() {
		return items.size();
	}

	public ItemStack getItem(int slot) {
		return items.get(slot);
	}

	public int getSelectedSlot() {
		return selected;
	}

	public void setSelectedSlot(int slot) {
		if (slot < 0 || slot >= HOTBAR_SIZE) {
			throw new IllegalArgumentException("Hotbar slot must be 0 to " + (HOTBAR_SIZE - 1));
		}

		selected = slot;
	}
}
