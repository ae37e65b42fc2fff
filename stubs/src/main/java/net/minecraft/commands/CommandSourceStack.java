// Stand-in for Minecraft's CommandSourceStack: who runs a command, with what permissions, and where replies go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

public record CommandSourceStack(ServerPlayer player, PermissionSet permissions, StringBuilder replies) {
	public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
		if (player == null) {
			throw new CommandSyntaxException("A player is required to run this command here");
		}

		return player;
	}

	/**
	 * The flag is ignored; Minecraft also relays the message to operators when it is true.
	 */
	public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
		replies.append(message.get().getString()).append('\n');
	}
}
