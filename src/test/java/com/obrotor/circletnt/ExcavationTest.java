/*
 * Tests what converted TNT does after the command, each test through one StandInConsole.run and
 * its printed text. A TNT stack held while converting makes TNT placed later convert. A lit
 * converted TNT digs a cylinder over several ticks without exploding, and the dug blocks drop as
 * items at the bottom. Liquids in the hole are cleared afterwards.
 */
package com.obrotor.circletnt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ExcavationTest
{
	/**
	 * Stone over X and Z -12 to 12 from Y -63 to 63.
	 */
	private static final String STONE = "fill -12 -63 -12 12 63 12 stone";

	@Test
	void heldTntConvertsOnlyNewTntNearestFirstUpToTheStackCount() throws Exception
	{
		// Of the four TNT placed after the command only two convert, as the hand held two; columns
		// whose TNT is only removed, 1 64 1 and 4 64 4 included, keep all 4 stones from Y 60 to
		// 63.
		String out = StandInConsole.run(STONE, "setblock 1 64 1 tnt", "/give @s tnt 2", "/circletnt convert 8 60",
				"setblock 4 64 4 tnt", "setblock 3 64 3 tnt", "setblock 2 64 2 tnt", "setblock 30 64 30 tnt", "tick step 2",
				"setblock 1 64 1 air", "setblock 4 64 4 air", "setblock 3 64 3 air", "tick step 1", "count stone 1 60 1 1 63 1",
				"count stone 4 60 4 4 63 4", "count stone 3 60 3 3 63 3", "setblock 2 64 2 air", "summon tnt 2 64 2", "tick step 1",
				"count stone 2 60 2 2 63 2");
		assertTrue(out.contains("[Player] 2 TNT de tu mano quedaron configuradas."), out);
		assertEquals(2, StandInConsole.occurrences(out, "TNT colocada convertida a CircleTNT 8x8 hasta Y 60."), out);
		// Removing a converted TNT (3 64 3) without lighting it digs nothing either.
		assertTrue(out.contains("[Server] 4 minecraft:stone in the box\n[Server] 4 minecraft:stone in the box\n[Server] 4 minecraft:stone in the box\n"), out);
		// The lit TNT at 2 64 2 was converted: one tick empties its column from Y 60 to 63.
		assertTrue(out.endsWith("[Server] 0 minecraft:stone in the box\n"), out);
	}

	@Test
	void heldTntLeavesOlderTntThatThePlayerWalksUpTo() throws Exception
	{
		// The count at 0 0 0 only marks the output: 15 64 0, standing before the command, stays
		// unconverted when the player walks near, and only 11 64 1, placed later, converts.
		String out = StandInConsole.run("setblock 15 64 0 tnt", "/give @s tnt 1", "/circletnt convert 8", "tp 10 64 0", "tick step 2",
				"count tnt 0 0 0 0 0 0", "setblock 11 64 1 tnt", "tick step 2");
		assertTrue(out.endsWith("[Server] 0 minecraft:tnt in the box\n[Player] TNT colocada convertida a CircleTNT 8x8 hasta Y -59.\n"), out);
	}

	@Test
	void heldTntOfferLapsesWhenThePlayerDies() throws Exception
	{
		// Without a slash, give is run by the console and names the player; after the kill, new
		// TNT no longer converts.
		String out = StandInConsole.run("give Player tnt 1", "/circletnt convert 8", "kill @p", "setblock 2 64 2 tnt", "tick step 2");
		assertTrue(out.contains("[Player] 1 TNT de tu mano quedaron configuradas.") && out.contains("Player died"), out);
		assertFalse(out.contains("convertida"), out);
	}

	@Test
	void litTntDigsTheCylinderOverSeveralTicksInsteadOfExploding() throws Exception
	{
		// Bedrock at 4 -10 3 and light at 0 0 2 lie within the 16-wide circle yet must remain, as
		// the last two counts check.
		String out = StandInConsole.run(STONE, "setblock 4 -10 3 bedrock", "setblock 0 0 2 light", "setblock 3 65 3 stone",
				"setblock 3 64 3 tnt", "/circletnt convert 16", "setblock 3 64 3 air", "summon tnt 3 64 3",
				"tick step 1", "count stone 3 -59 3 3 -59 3", "tick step 99",
				"count stone -5 -59 -5 10 64 10", "count stone 3 65 3 3 65 3", "count stone 3 -63 3 3 -60 3",
				"count bedrock 4 -10 3 4 -10 3", "count light 0 0 2 0 0 2");
		assertTrue(out.contains("[World] Removed minecraft:tnt at 3.0 64.0 3.0"), out);
		assertTrue(out.contains("Would be seen: particle minecraft:explosion 3.5 64.5 3.5") && out.contains("Would be heard: sound minecraft:entity.generic.explode"), out);
		assertFalse(out.contains("exploded"), out);
		// After the first tick the bottom layer still stands; at the end the 208 positions of the 16-wide circle are
		// gone from Y 63 to -59, which leaves 48 a layer in its 16x16 square, and the stone above the TNT and below.
		assertTrue(out.contains("3.5 1 1\n[Server] 1 minecraft:stone in the box\n"), out);
		// Y 63 down to -59 is 123 layers, so 123 * 48 = 5904 stones stay in the square from -5 to
		// 10.
		assertTrue(out.contains("[Server] " + 123 * (16 * 16 - 208) + " minecraft:stone in the box\n[Server] 1 minecraft:stone in the box\n[Server] 4 minecraft:stone in the box\n"
				+ "[Server] 1 minecraft:bedrock in the box\n[Server] 1 minecraft:light in the box"), out);
	}

	@Test
	void lootIsDroppedAtTheBottomInStacksOf64() throws Exception
	{
		String out = StandInConsole.run("fill 0 60 0 4 62 4 obsidian", "setblock 1 59 1 diamond_ore", "setblock 1 58 1 deepslate_diamond_ore",
				"setblock 2 58 2 diamond_block", "setblock 0 58 0 ancient_debris", "setblock 2 57 2 crying_obsidian",
				"setblock 2 64 2 tnt", "/circletnt convert 8 57", "setblock 2 64 2 air", "summon tnt 2 64 2", "tick step 1");
		// The obsidian is 5 * 5 * 3 = 75 blocks, dropped as 64 and 11; two diamond ores give two
		// diamonds, and the crying obsidian shows the bottom layer, Y 57, is dug too, with every
		// drop at its centre.
		assertTrue(out.contains("[World] Added minecraft:item at 2.5 57.5 2.5 holding minecraft:diamond x2\n"
				+ "[World] Added minecraft:item at 2.5 57.5 2.5 holding minecraft:diamond_block x1\n"
				+ "[World] Added minecraft:item at 2.5 57.5 2.5 holding minecraft:ancient_debris x1\n"
				+ "[World] Added minecraft:item at 2.5 57.5 2.5 holding minecraft:obsidian x64\n"
				+ "[World] Added minecraft:item at 2.5 57.5 2.5 holding minecraft:obsidian x11\n"
				+ "[World] Added minecraft:item at 2.5 57.5 2.5 holding minecraft:crying_obsidian x1\n"
				+ "[Player] Excavación terminada hasta Y 57. Objetos recuperados depositados en X 2, Y 57, Z 2. Reunidos: diamantes=2, "
				+ "bloques de diamante=1, escombros ancestrales=1, obsidiana=75, obsidiana llorosa=1."), out);
	}

	@Test
	void liquidsInTheHoleAreClearedTenTicksLaterAndAgainTwentyTicksAfterThat() throws Exception
	{
		// Water put in the hole after the dig lasts 9 ticks and is gone on the 10th; lava added
		// then is gone within 20, lava added after that lasts 40, and water at 9 60 9, outside the
		// hole, stays.
		String out = StandInConsole.run("setblock 2 64 2 tnt", "/circletnt convert 8 60", "setblock 2 64 2 air", "summon tnt 2 64 2", "tick step 1",
				"setblock 2 60 2 water", "setblock 9 60 9 water", "tick step 9", "count water 2 60 2 2 60 2", "tick step 1",
				"count water 2 60 2 2 60 2", "setblock 3 61 3 lava", "tick step 20", "count lava 3 61 3 3 61 3",
				"count water 9 60 9 9 60 9", "setblock 3 61 3 lava", "tick step 40", "count lava 3 61 3 3 61 3");
		assertTrue(out.contains("[Server] 1 minecraft:water in the box\n[Server] 0 minecraft:water in the box\n[Server] 0 minecraft:lava in the box\n"
				+ "[Server] 1 minecraft:water in the box\n[Server] 1 minecraft:lava in the box"), out);
	}
}
