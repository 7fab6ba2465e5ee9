// Stand-in for Minecraft 26.2's BlockPos, written from CircleTNT's own calls: not Mojang's code.
package net.minecraft.core;

public class BlockPos
{
	protected int x;
	protected int y;
	protected int z;

	public BlockPos(int x, int y, int z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public int getZ()
	{
		return z;
	}

	// The position's value as one number: 26 bits of x, 26 of z, 12 of y.
	public long asLong()
	{
		return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (y & 0xFFFL);
	}

	public static class MutableBlockPos extends BlockPos
	{
		public MutableBlockPos()
		{
			super(0, 0, 0);
		}

		public MutableBlockPos set(int x, int y, int z)
		{
			this.x = x;
			this.y = y;
			this.z = z;
			return this;
		}
	}
}
