// Stand-in for Minecraft 26.2's Commands: one dispatcher holding the stand-in console's commands, in vanilla syntax,
// and those that the mods register through Fabric API's CommandRegistrationCallback. Not Mojang's code.
package net.minecraft.commands;

import static com.mojang.brigadier.arguments.IntegerArgumentType.getInteger;
import static com.mojang.brigadier.arguments.IntegerArgumentType.integer;

import java.util.function.UnaryOperator;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;

public class Commands
{
	private static final ArgumentType<Block> BLOCK = id -> {
		Block block = BuiltInRegistries.BLOCK.get(id);
		if (block == null) {
			throw new CommandSyntaxException("Unknown block type '" + id + "'");
		}
		return block;
	};
	private static final ArgumentType<Double> DOUBLE = text -> {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException error) {
			throw new CommandSyntaxException("Expected double, found '" + text + "'");
		}
	};

	private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

	public enum CommandSelection
	{
		DEDICATED
	}

	public Commands()
	{
		dispatcher.register(literal("setblock").then(blockPos("", z -> z.then(argument("block", BLOCK).executes(context -> fill(context, "", ""))))));
		dispatcher.register(literal("fill").then(blockPos("from", from -> from.then(blockPos("to", z -> z.then(argument("block", BLOCK).executes(context -> fill(context, "from", "to"))))))));
		dispatcher.register(literal("count").then(argument("block", BLOCK).then(blockPos("from", from -> from.then(blockPos("to", z -> z.executes(Commands::count)))))));
		dispatcher.register(literal("tp").then(argument("x", DOUBLE).then(argument("y", DOUBLE).then(argument("z", DOUBLE).executes(context -> {
			context.getSource().getServer().getPlayer().setPos(context.getArgument("x", Double.class), context.getArgument("y", Double.class), context.getArgument("z", Double.class));
			return 1;
		})))));
		dispatcher.register(literal("tick").then(literal("step").then(argument("time", integer(1, 1_000_000)).executes(context -> {
			int time = getInteger(context, "time");
			for (int i = 0; i < time; i++) {
				context.getSource().getServer().tickServer();
			}
			return time;
		}))));
		CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, CommandSelection.DEDICATED);
	}

	public CommandDispatcher<CommandSourceStack> getDispatcher()
	{
		return dispatcher;
	}

	// Runs one command line; a syntax error goes back to whoever typed it.
	public void performPrefixedCommand(CommandSourceStack source, String command)
	{
		try {
			dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
		} catch (CommandSyntaxException error) {
			source.sendSystemMessage(Component.literal(error.getMessage()));
		}
	}

	public static LiteralArgumentBuilder<CommandSourceStack> literal(String name)
	{
		return LiteralArgumentBuilder.literal(name);
	}

	public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type)
	{
		return RequiredArgumentBuilder.argument(name, type);
	}

	// The x, y and z arguments of a block position, the z node finished by last.
	private static ArgumentBuilder<CommandSourceStack, ?> blockPos(String prefix, UnaryOperator<RequiredArgumentBuilder<CommandSourceStack, Integer>> last)
	{
		ArgumentType<Integer> coordinate = integer(Integer.MIN_VALUE, Integer.MAX_VALUE);
		return argument(prefix + "x", coordinate).then(argument(prefix + "y", coordinate).then(last.apply(argument(prefix + "z", coordinate))));
	}

	private static int[] box(CommandContext<CommandSourceStack> context, String from, String to)
	{
		int[] box = new int[6];
		String[] names = {from + "x", from + "y", from + "z", to + "x", to + "y", to + "z"};
		for (int i = 0; i < 3; i++) {
			int a = getInteger(context, names[i]);
			int b = getInteger(context, names[i + 3]);
			box[i] = Math.min(a, b);
			box[i + 3] = Math.max(a, b);
		}
		return box;
	}

	private static int fill(CommandContext<CommandSourceStack> context, String from, String to)
	{
		ServerLevel level = context.getSource().getLevel();
		Block block = context.getArgument("block", Block.class);
		int[] box = box(context, from, to);
		int changed = 0;
		for (int x = box[0]; x <= box[3]; x++) {
			for (int y = box[1]; y <= box[4]; y++) {
				for (int z = box[2]; z <= box[5]; z++) {
					if (level.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), 3, 512)) {
						changed++;
					}
				}
			}
		}
		return changed;
	}

	private static int count(CommandContext<CommandSourceStack> context)
	{
		ServerLevel level = context.getSource().getLevel();
		Block block = context.getArgument("block", Block.class);
		int[] box = box(context, "from", "to");
		int found = 0;
		for (int x = box[0]; x <= box[3]; x++) {
			for (int y = box[1]; y <= box[4]; y++) {
				for (int z = box[2]; z <= box[5]; z++) {
					if (level.getBlockState(new BlockPos(x, y, z)).getBlock() == block) {
						found++;
					}
				}
			}
		}
		context.getSource().sendSystemMessage(Component.literal(found + " " + BuiltInRegistries.BLOCK.getKey(block) + " in the box"));
		return found;
	}
}
