// Stand-in for Minecraft 26.2's BlockState: one state a block, written from CircleTNT's own calls: not Mojang's code.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

public final class BlockState
{
	private final Block block;
	private final float destroySpeed;
	private final FluidState fluidState;

	public BlockState(Block block, float destroySpeed, FluidState fluidState)
	{
		this.block = block;
		this.destroySpeed = destroySpeed;
		this.fluidState = fluidState;
	}

	/**
	 * Only Blocks.AIR counts here, while in Minecraft cave air and void air are air too.
	 */
	public boolean isAir()
	{
		return block == Blocks.AIR;
	}

	public Block getBlock()
	{
		return block;
	}

	public FluidState getFluidState()
	{
		return fluidState;
	}

	public float getDestroySpeed(Level level, BlockPos pos)
	{
		return destroySpeed;
	}
}
