// Stand-in for Minecraft's CompoundTag: named whole numbers.
package net.minecraft.nbt;

import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

public final class CompoundTag {
	private final Map<String, Integer> values = new TreeMap<>();

	public void putInt(String key, int value) {
		values.put(key, value);
	}

	public Optional<Integer> getInt(String key) {
		return Optional.ofNullable(values.get(key));
	}

	public boolean contains(String key) {
		return values.containsKey(key);
	}

	public CompoundTag copy() {
		CompoundTag copy = new CompoundTag();
		copy.values.putAll(values);
		return copy;
	}

	@Override
	public String toString() {
		// Prints the keys sorted, as {key=value}, unlike Minecraft's SNBT form {key:value}.
		return values.toString();
	}
}
