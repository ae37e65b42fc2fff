// Stand-in for Minecraft's Permissions: the level a moderator's commands need.
package net.minecraft.server.permissions;

public final class Permissions {
	public static final int COMMANDS_MODERATOR = 2;
}
