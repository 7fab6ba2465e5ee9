// Stand-in for Minecraft 26.2's Items: the items that are not a block's, of those CircleTNT uses. Not Mojang's code.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public final class Items
{
	public static final Item DIAMOND = BuiltInRegistries.ITEM.register("minecraft:diamond", new Item());

	private Items()
	{
	}

	// Touching this class registers its items.
	public static void bootstrap()
	{
	}
}
