// Stand-in for Minecraft 26.2's ItemEntity, an item stack lying in the world, written from CircleTNT's own calls:
// not Mojang's code.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity
{
	private final ItemStack stack;
	private int pickUpDelay;

	public ItemEntity(Level level, double x, double y, double z, ItemStack stack)
	{
		super("minecraft:item", level, x, y, z);
		this.stack = stack;
	}

	public void setPickUpDelay(int ticks)
	{
		pickUpDelay = ticks;
	}

	@Override
	public void tick()
	{
		if (pickUpDelay > 0) {
			pickUpDelay--;
		}
	}

	@Override
	public String toString()
	{
		return super.toString() + " holding " + stack;
	}
}
