// Stand-in for Minecraft's RegistryFriendlyByteBuf, which the mod only names.
package net.minecraft.network;

public final class RegistryFriendlyByteBuf {
}
