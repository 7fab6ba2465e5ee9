// Stand-in for Minecraft 26.2's Item, written from CircleTNT's own calls: not Mojang's code.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike
{
	@Override
	public Item asItem()
	{
		return this;
	}

	@Override
	public String toString()
	{
		return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
	}
}
