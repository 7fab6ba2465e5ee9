// Stand-in for Minecraft 26.2's Blocks: the few blocks that CircleTNT and the stand-in console use, with
// Minecraft's destroy speeds. Not Mojang's code.
package net.minecraft.world.level.block;

public final class Blocks
{
	public static final Block AIR = new Block("minecraft:air", 0.0F);
	public static final Block STONE = new Block("minecraft:stone", 1.5F);
	public static final Block DEEPSLATE = new Block("minecraft:deepslate", 3.0F);
	public static final Block DIRT = new Block("minecraft:dirt", 0.5F);
	public static final Block TNT = new Block("minecraft:tnt", 0.0F);
	public static final Block DIAMOND_ORE = new Block("minecraft:diamond_ore", 3.0F);
	public static final Block DEEPSLATE_DIAMOND_ORE = new Block("minecraft:deepslate_diamond_ore", 4.5F);
	public static final Block DIAMOND_BLOCK = new Block("minecraft:diamond_block", 5.0F);
	public static final Block ANCIENT_DEBRIS = new Block("minecraft:ancient_debris", 30.0F);
	public static final Block OBSIDIAN = new Block("minecraft:obsidian", 50.0F);
	public static final Block CRYING_OBSIDIAN = new Block("minecraft:crying_obsidian", 50.0F);
	public static final Block BEDROCK = new Block("minecraft:bedrock", -1.0F);
	public static final Block BARRIER = new Block("minecraft:barrier", -1.0F);
	public static final Block LIGHT = new Block("minecraft:light", -1.0F);
	/**
	 * Water and lava get an item under their own id here, as every block does; in Minecraft they
	 * have none, and their asItem gives air.
	 */
	public static final Block WATER = new Block("minecraft:water", 100.0F, true);
	public static final Block LAVA = new Block("minecraft:lava", 100.0F, true);

	private Blocks()
	{
	}

	// Touching this class registers its blocks.
	public static void bootstrap()
	{
	}
}
