// Stand-in for Minecraft 26.2's FluidState, written from CircleTNT's own calls: not Mojang's code.
package net.minecraft.world.level.material;

public final class FluidState
{
	private final boolean empty;

	public FluidState(boolean empty)
	{
		this.empty = empty;
	}

	public boolean isEmpty()
	{
		return empty;
	}
}
