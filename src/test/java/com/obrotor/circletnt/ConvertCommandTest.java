/*
 * Tests the convert command through whole console runs: StandInConsole.run takes console lines and
 * returns everything they printed. Going by the expected prefixes, lines with a slash are typed by
 * the player and the rest by the server console. Most tests place TNT in a block of stone and
 * configure it. They then swap it for a summoned primed TNT, step ticks and count stone to see
 * what was dug.
 */
package com.obrotor.circletnt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ConvertCommandTest
{
	/**
	 * Stone from Y -64 to 63 over X and Z -14 to 14, so count lines show which layers are gone.
	 */
	private static final String STONE = "fill -14 -64 -14 14 63 14 stone";

	@Test
	void loadsRegistersBothRootsAndVerbsAndReceivesTicks() throws Exception
	{
		// All four root and verb pairs configure the same TNT, and only the last sets depth 60, so
		// one tick leaves only Y 59 of the stone from 59 to 63.
		String out = StandInConsole.run(STONE, "setblock 2 64 1 tnt",
				"/circletnt convert 8", "/circletnt convertir 8", "/circulotnt convert 8", "/circulotnt convertir 8 60",
				"setblock 2 64 1 air", "summon tnt 2 64 1", "count stone 2 60 1 2 63 1", "tick step 1", "count stone 2 59 1 2 63 1");
		// The load line is printed only on the JVM's first run, so it is read from firstRun,
		// whichever test ran first.
		assertTrue(StandInConsole.firstRun.contains("[CircleTNT] 1.2.2-loot-coordinates+26.2 loaded for Minecraft 26.2."), StandInConsole.firstRun);
		assertTrue(out.contains("[CircleTNT] Registered /circletnt and /circulotnt commands."), out);
		assertEquals(4, StandInConsole.occurrences(out, "CircleTNT configurada: 8x8, desde Y 64"), out);
		assertTrue(out.contains("[Server] 4 minecraft:stone in the box") && out.contains("[Server] 1 minecraft:stone in the box"), out);
	}

	@Test
	void configuresTheNearestTntWithDefaultOrGivenDepth() throws Exception
	{
		// 9 62 9 is a second, farther TNT; the first convert reaches the default Y -59, the second
		// the given -20, and 16x16 is taken like 16.
		String out = StandInConsole.run(STONE, "setblock 2 64 1 tnt", "setblock 9 62 9 tnt", "/circletnt convert 16", "/circulotnt convertir 16x16 -20");
		assertTrue(out.contains("[Player] CircleTNT configurada: 16x16, desde Y 64 hasta Y -59.\n[Player] CircleTNT configurada: 16x16, desde Y 64 hasta Y -20."), out);
	}

	@Test
	void refusesBadRequestsAndTracksNothing() throws Exception
	{
		// Each line fails one check: no slash means no player, 7 and 1025 fall outside 8 to 1024,
		// and -4097 fails the integer argument before the mod runs. The last convert finds neither
		// 13 64 0 nor 0 57 0, so lighting the former leaves all 7 stones from Y 57 to 63.
		String out = StandInConsole.run(STONE, "setblock 2 64 1 tnt", "circletnt convert 16",
				"/circletnt convert abc", "/circletnt convert 12x", "/circletnt convert 7", "/circletnt convert 1025",
				"/circletnt convert 128x64", "/circletnt convert 16 -65", "/circletnt convert 16 65", "/circletnt convert 16 -4097",
				"setblock 2 64 1 air", "setblock 13 64 0 tnt", "setblock 0 57 0 tnt", "/circletnt convert 16",
				"setblock 13 64 0 air", "summon tnt 13 64 0", "setblock 0 57 0 air", "tick step 1", "count stone 13 57 0 13 63 0");
		assertTrue(out.contains("[Server] Este comando debe ejecutarlo un jugador."), out);
		assertEquals(2, StandInConsole.occurrences(out, "Formato inválido"), out);
		assertEquals(2, StandInConsole.occurrences(out, "Las medidas deben estar entre 8x8 y 1024x1024."), out);
		assertTrue(out.contains("usa medidas iguales"), out);
		assertTrue(out.contains("La capa mínima de este mundo es Y -64."), out);
		assertTrue(out.contains("no puede estar por encima de tu posición actual (Y 64)"), out);
		assertTrue(out.contains("Integer must not be less than -4096, found -4097"), out);
		assertTrue(out.contains("No encontré una TNT cerca."), out);
		assertFalse(out.contains("configurada"), out);
		assertTrue(out.contains("7 minecraft:stone in the box"), out);
	}

	@Test
	void reportsAnErrorInsideTheCommandWithItsStackTraceAndGoesOn() throws Exception
	{
		String out = StandInConsole.run("setblock 2 64 1 tnt", "/circletnt convert 99999999999", "/circletnt convert 16");
		assertTrue(out.contains("[CircleTNT 1.2.2-loot-coordinates+26.2] Error in command: NumberFormatException: For input string: \"99999999999\"\n"
				+ "java.lang.NumberFormatException"), out);
		assertTrue(out.contains("CircleTNT configurada: 16x16"), out);
	}

	@Test
	void warnsAboutSizesOver512AndGoesOn() throws Exception
	{
		String out = StandInConsole.run("setblock 2 64 1 tnt", "/circletnt convert 513");
		assertTrue(out.contains("Advertencia: 513x513 es un tamaño extremo.") && out.contains("configurada: 513x513"), out);
	}
}
