// Stand-in for Minecraft 26.2's Registry, written from CircleTNT's own calls: not Mojang's code.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class Registry<T>
{
	private final Map<String, T> byId = new HashMap<>();
	private final Map<T, Identifier> keys = new IdentityHashMap<>();

	public <V extends T> V register(String id, V value)
	{
		Identifier key = Identifier.parse(id);
		byId.put(key.toString(), value);
		keys.put(value, key);
		return value;
	}

	public Identifier getKey(T value)
	{
		return keys.get(value);
	}

	// The value under an id, with or without "minecraft:", or null.
	public T get(String id)
	{
		return byId.get(Identifier.parse(id).toString());
	}
}
