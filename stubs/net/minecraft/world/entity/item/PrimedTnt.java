// Stand-in for Minecraft 26.2's PrimedTnt: lit TNT with an 80-tick fuse. When the fuse runs out it is removed and
// said to explode; the stand-in breaks no blocks. Not Mojang's code.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity
{
	private int fuse = 80;

	public PrimedTnt(Level level, double x, double y, double z)
	{
		super("minecraft:tnt", level, x, y, z);
	}

	@Override
	public void tick()
	{
		if (--fuse <= 0) {
			System.out.println("[World] " + this + " exploded");
			discard();
		}
	}
}
