// Stand-in for Fabric API's UseItemCallback: fired when a player right clicks with an item.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface UseItemCallback {
	Event<UseItemCallback> EVENT = new Event<>(listeners -> (player, level, hand) -> listeners.stream()
		.map(listener -> listener.interact(player, level, hand))
		.filter(result -> result != InteractionResult.PASS)
		.findFirst()
		.orElse(InteractionResult.PASS));

	InteractionResult interact(Player player, Level level, InteractionHand hand);
}
