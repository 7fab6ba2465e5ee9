// Stand-in for Minecraft 26.2's CommandSourceStack, written from CircleTNT's own calls: not Mojang's code.
// The player who typed a command, or the server console when there is none. Both are operators here, so that no
// command is refused for want of permission and no permission level is kept.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack
{
	private final MinecraftServer server;
	private final ServerLevel level;
	private final ServerPlayer player;
	private final boolean silent;

	public CommandSourceStack(MinecraftServer server, ServerLevel level, ServerPlayer player, boolean silent)
	{
		this.server = server;
		this.level = level;
		this.player = player;
		this.silent = silent;
	}

	public ServerPlayer getPlayerOrException() throws CommandSyntaxException
	{
		if (player == null) {
			throw new CommandSyntaxException("A player is required to run this command here");
		}
		return player;
	}

	public ServerPlayer getPlayer()
	{
		return player;
	}

	public ServerLevel getLevel()
	{
		return level;
	}

	public MinecraftServer getServer()
	{
		return server;
	}

	public CommandSourceStack withPermission(int level)
	{
		return this;
	}

	public CommandSourceStack withSuppressedOutput()
	{
		return new CommandSourceStack(server, level, player, true);
	}

	public void sendSystemMessage(Component message)
	{
		if (silent) {
			return;
		}
		if (player != null) {
			player.sendSystemMessage(message);
		} else {
			System.out.println("[Server] " + message.getString());
		}
	}
}
