// Stand-in for Minecraft 26.2's BuiltInRegistries, written from CircleTNT's own calls: not Mojang's code.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries
{
	public static final Registry<Block> BLOCK = new Registry<>();
	public static final Registry<Item> ITEM = new Registry<>();

	static {
		// Loading the block and item lists fills the registries, whichever class is touched first.
		Blocks.bootstrap();
		Items.bootstrap();
	}

	private BuiltInRegistries()
	{
	}
}
