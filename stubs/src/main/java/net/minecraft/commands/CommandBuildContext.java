// Stand-in for Minecraft's CommandBuildContext, which the mod only names.
package net.minecraft.commands;

public interface CommandBuildContext {
}
