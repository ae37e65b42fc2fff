// Stand-in for Minecraft's Commands: starts the nodes of a command tree.
package net.minecraft.commands;

import com.mojang.brigadier.ArgumentBuilder;
import com.mojang.brigadier.arguments.IntegerArgumentType;

public final class Commands {
	public static ArgumentBuilder<CommandSourceStack> literal(String name) {
		return new ArgumentBuilder<>(name, null);
	}

	public static ArgumentBuilder<CommandSourceStack> argument(String name, IntegerArgumentType type) {
		return new ArgumentBuilder<>(name, type);
	}

	public enum CommandSelection {
	}
}
