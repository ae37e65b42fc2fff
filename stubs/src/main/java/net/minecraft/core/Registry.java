// Stand-in for Minecraft's Registry: values stored under unique identifiers.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class Registry<T> {
	private final Map<Identifier, T> values = new HashMap<>();

	/**
	 * Unlike Minecraft's registries, this one is never frozen, so late registration always
	 * succeeds.
	 */
	public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
		if (registry.values.putIfAbsent(id, value) != null) {
			throw new IllegalStateException("Identifier " + id + " is already registered");
		}

		return value;
	}

	public T getValue(Identifier id) {
		return values.get(id);
	}
}
