// Stand-in for Minecraft 26.2's BlockState: one state a block, written from CircleTNT's own calls: not Mojang's code.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockState
{
	private final Block block;
	private final float destroySpeed;

	public BlockState(Block block, float destroySpeed)
	{
		this.block = block;
		this.destroySpeed = destroySpeed;
	}

	public boolean isAir()
	{
		return block == Blocks.AIR;
	}

	public Block getBlock()
	{
		return block;
	}
}
