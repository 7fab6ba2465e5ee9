// Stand-in for Minecraft 26.2's ItemStack, written from CircleTNT's own calls: not Mojang's code.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;

public final class ItemStack
{
	public static final ItemStack EMPTY = new ItemStack(Blocks.AIR, 0);

	private final Item item;
	/**
	 * The count is final here, while Minecraft's stacks can change their count.
	 */
	private final int count;

	public ItemStack(ItemLike item, int count)
	{
		this.item = item.asItem();
		this.count = count;
	}

	public boolean isEmpty()
	{
		return count <= 0 || item == Blocks.AIR.asItem();
	}

	public Item getItem()
	{
		return item;
	}

	public int getCount()
	{
		return count;
	}

	@Override
	public String toString()
	{
		return item + " x" + count;
	}
}
