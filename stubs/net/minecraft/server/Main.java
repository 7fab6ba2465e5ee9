// Stand-in dedicated server console: loads the mods through the stand-in Fabric Loader, starts a stand-in server and
// reads commands from standard input, one a line, until "stop" or the end of input. A line that starts with "/" is
// typed by the player, any other by the server console. Not Mojang's code.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.fabricmc.loader.ModLoader;

public final class Main
{
	private Main()
	{
	}

	public static void main(String[] args) throws Exception
	{
		ModLoader.initializeMods(Main.class.getClassLoader());
		MinecraftServer server = new MinecraftServer();
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
			line = line.trim();
			if (!line.isEmpty()) {
				server.getCommands().performPrefixedCommand(line.startsWith("/") ? server.getPlayer().createCommandSourceStack(server) : server.createCommandSourceStack(), line);
			}
		}
	}
}
