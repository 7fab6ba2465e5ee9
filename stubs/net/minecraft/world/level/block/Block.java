// Stand-in for Minecraft 26.2's Block, written from CircleTNT's own calls: not Mojang's code.
// A block is its id, its destroy speed (negative: cannot be broken) and the fluid it holds, if any.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public class Block
{
	private final BlockState defaultState;

	public Block(String id, float destroySpeed)
	{
		BuiltInRegistries.BLOCK.register(id, this);
		defaultState = new BlockState(this, destroySpeed);
	}

	public BlockState defaultBlockState()
	{
		return defaultState;
	}

	@Override
	public String toString()
	{
		return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
	}
}
