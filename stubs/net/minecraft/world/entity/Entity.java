// Stand-in for Minecraft 26.2's Entity, written from CircleTNT's own calls: not Mojang's code.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class Entity
{
	protected final Level level;
	private double x;
	private double y;
	private double z;
	private boolean removed;

	protected Entity(Level level, double x, double y, double z)
	{
		this.level = level;
		setPos(x, y, z);
	}

	public final void setPos(double x, double y, double z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public BlockPos blockPosition()
	{
		return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
	}

	public boolean isRemoved()
	{
		return removed;
	}

	public boolean isAlive()
	{
		return !removed;
	}
}
