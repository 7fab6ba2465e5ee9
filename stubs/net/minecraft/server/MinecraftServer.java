// Stand-in for Minecraft 26.2's dedicated server: one level and one player standing at 0 64 0. A tick ticks the
// entities of the level, then calls Fabric API's END_SERVER_TICK. Not Mojang's code.
package net.minecraft.server;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class MinecraftServer
{
	private final ServerLevel level = new ServerLevel();
	private final ServerPlayer player = new ServerPlayer(level, "Player", 0.5D, 64.0D, 0.5D);
	private final Commands commands = new Commands();

	public Commands getCommands()
	{
		return commands;
	}

	public ServerPlayer getPlayer()
	{
		return player;
	}

	public CommandSourceStack createCommandSourceStack()
	{
		return new CommandSourceStack(this, level, null, false);
	}

	public void tickServer()
	{
		level.tickEntities();
		ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
	}
}
