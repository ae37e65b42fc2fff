// Stand-in for Minecraft's CustomRecipe: a crafting recipe that decides in code what it takes and gives.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class CustomRecipe {
	public abstract boolean matches(CraftingInput input, Level level);

	public abstract ItemStack assemble(CraftingInput input);

	public abstract RecipeSerializer<? extends CustomRecipe> getSerializer();
}
