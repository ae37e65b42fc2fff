// Stand-in for Minecraft's ServerLevel: a level on the server, with the chunks kept loaded.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
	private final Set<List<Integer>> forcedChunks = new HashSet<>();

	public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
		return forced ? forcedChunks.add(List.of(chunkX, chunkZ)) : forcedChunks.remove(List.of(chunkX, chunkZ));
	}

	public Set<List<Integer>> getForcedChunks() {
		return forcedChunks;
	}
}
