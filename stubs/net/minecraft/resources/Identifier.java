// Stand-in for Minecraft 26.2's Identifier (a registry id such as minecraft:tnt), written from CircleTNT's own calls:
// not Mojang's code.
package net.minecraft.resources;

public record Identifier(String namespace, String path)
{
	// Reads "tnt" or "minecraft:tnt" alike.
	public static Identifier parse(String id)
	{
		int colon = id.indexOf(':');
		return colon < 0 ? new Identifier("minecraft", id) : new Identifier(id.substring(0, colon), id.substring(colon + 1));
	}

	@Override
	public String toString()
	{
		return namespace + ":" + path;
	}
}
