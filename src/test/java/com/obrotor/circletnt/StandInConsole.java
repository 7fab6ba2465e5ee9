package com.obrotor.circletnt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import net.minecraft.server.Main;

// Runs the stand-in server's console, as the README starts it, on the given lines and answers what it printed.
final class StandInConsole
{
	// What the first run in this JVM printed: the mod is loaded then, once, as on a real server.
	static String firstRun;

	private StandInConsole()
	{
	}

	static synchronized String run(String... lines) throws Exception
	{
		InputStream in = System.in;
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try (PrintStream capture = new PrintStream(printed, true, StandardCharsets.UTF_8)) {
			System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)));
			System.setOut(capture);
			System.setErr(capture);
			Main.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
			System.setErr(err);
		}
		String result = printed.toString(StandardCharsets.UTF_8);
		if (firstRun == null) {
			firstRun = result;
		}
		return result;
	}

	static int occurrences(String text, String part)
	{
		return text.split(Pattern.quote(part), -1).length - 1;
	}
}
