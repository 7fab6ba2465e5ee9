// Stand-in for Minecraft 26.2's ItemLike (a block or an item), written from CircleTNT's own calls: not Mojang's code.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike
{
	Item asItem();
}
