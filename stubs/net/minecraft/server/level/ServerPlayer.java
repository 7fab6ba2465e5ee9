// Stand-in for Minecraft 26.2's ServerPlayer, written from CircleTNT's own calls: not Mojang's code.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Entity
{
	private final String name;
	private ItemStack mainHand = ItemStack.EMPTY;
	private ItemStack offHand = ItemStack.EMPTY;
	private boolean dead;

	public ServerPlayer(ServerLevel level, String name, double x, double y, double z)
	{
		super("minecraft:player", level, x, y, z);
		this.name = name;
	}

	public String getScoreboardName()
	{
		return name;
	}

	public ItemStack getMainHandItem()
	{
		return mainHand;
	}

	public ItemStack getOffhandItem()
	{
		return offHand;
	}

	public void setMainHandItem(ItemStack stack)
	{
		mainHand = stack;
	}

	@Override
	public boolean isAlive()
	{
		return !dead && super.isAlive();
	}

	@Override
	public void kill()
	{
		// Here this only marks the player dead and prints a line, while Minecraft's kill deals
		// lethal damage.
		dead = true;
		System.out.println("[World] " + name + " died");
	}

	/**
	 * This prints to standard output here, while Minecraft sends the message to the player's
	 * client.
	 */
	public void sendSystemMessage(Component message)
	{
		System.out.println("[" + name + "] " + message.getString());
	}

	public CommandSourceStack createCommandSourceStack(MinecraftServer server)
	{
		return new CommandSourceStack(server, (ServerLevel) level, this, false);
	}
}
