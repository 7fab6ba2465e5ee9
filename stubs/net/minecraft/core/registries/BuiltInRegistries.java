// Stand-in for Minecraft 26.2's BuiltInRegistries, written from CircleTNT's own calls: not Mojang's code.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries
{
	public static final Registry<Block> BLOCK = new Registry<>();

	static {
		// Loading the block list fills the registry, whichever class is touched first.
		Blocks.bootstrap();
	}

	private BuiltInRegistries()
	{
	}
}
