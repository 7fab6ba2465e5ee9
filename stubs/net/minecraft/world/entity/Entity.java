// Stand-in for Minecraft 26.2's Entity, written from CircleTNT's own calls: not Mojang's code.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class Entity
{
	protected final Level level;
	private final String type;
	private double x;
	private double y;
	private double z;
	private boolean removed;

	protected Entity(String type, Level level, double x, double y, double z)
	{
		this.type = type;
		this.level = level;
		setPos(x, y, z);
	}

	public final void setPos(double x, double y, double z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getX()
	{
		return x;
	}

	public double getY()
	{
		return y;
	}

	public double getZ()
	{
		return z;
	}

	public String getTypeId()
	{
		return type;
	}

	public double distanceToSqr(double x, double y, double z)
	{
		return (this.x - x) * (this.x - x) + (this.y - y) * (this.y - y) + (this.z - z) * (this.z - z);
	}

	public BlockPos blockPosition()
	{
		return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
	}

	/**
	 * This is empty in this stub, while Minecraft's base entity tick also runs shared work such as
	 * fire and void checks.
	 */
	public void tick()
	{
	}

	public boolean isRemoved()
	{
		return removed;
	}

	public boolean isAlive()
	{
		return !removed;
	}

	public void discard()
	{
		removed = true;
		level.removeEntity(this);
	}

	public void kill()
	{
		discard();
	}

	@Override
	public String toString()
	{
		return type + " at " + x + " " + y + " " + z;
	}
}
