// Stand-in for Minecraft 26.2's Block, written from CircleTNT's own calls: not Mojang's code.
// A block is its id, its destroy speed (negative: cannot be broken), whether it holds a fluid, and its item.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class Block implements ItemLike
{
	private final BlockState defaultState;
	private final Item item;

	public Block(String id, float destroySpeed)
	{
		this(id, destroySpeed, false);
	}

	public Block(String id, float destroySpeed, boolean fluid)
	{
		BuiltInRegistries.BLOCK.register(id, this);
		defaultState = new BlockState(this, destroySpeed, new FluidState(!fluid));
		item = BuiltInRegistries.ITEM.register(id, new Item());
	}

	public BlockState defaultBlockState()
	{
		return defaultState;
	}

	@Override
	public Item asItem()
	{
		return item;
	}

	@Override
	public String toString()
	{
		return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
	}
}
