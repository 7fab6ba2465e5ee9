// Stand-in for Minecraft 26.2's Commands: one dispatcher holding the stand-in console's commands, in vanilla syntax,
// and those that the mods register through Fabric API's CommandRegistrationCallback. Not Mojang's code.
package net.minecraft.commands;

import static com.mojang.brigadier.arguments.IntegerArgumentType.getInteger;
import static com.mojang.brigadier.arguments.IntegerArgumentType.integer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public class Commands
{
	private static final ArgumentType<Block> BLOCK = registered(BuiltInRegistries.BLOCK, "block type");
	private static final ArgumentType<Item> ITEM = registered(BuiltInRegistries.ITEM, "item");
	private static final ArgumentType<String> TNT_ENTITY = id -> {
		if (!Identifier.parse(id).toString().equals("minecraft:tnt")) {
			throw new CommandSyntaxException("Unknown entity type '" + id + "': the stand-in summons tnt alone");
		}
		return id;
	};
	private static final Pattern SELECTOR = Pattern.compile("@e(?:\\[(.*)])?");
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
		/**
		 * Only DEDICATED exists in this stub; Minecraft also has ALL and INTEGRATED.
		 */
		DEDICATED
	}

	public Commands()
	{
		dispatcher.register(literal("setblock").then(blockPos("", z -> z.then(argument("block", BLOCK).executes(context -> fill(context, "", ""))))));
		dispatcher.register(literal("fill").then(blockPos("from", from -> from.then(blockPos("to", z -> z.then(argument("block", BLOCK).executes(context -> fill(context, "from", "to"))))))));
		dispatcher.register(literal("count").then(argument("block", BLOCK).then(blockPos("from", from -> from.then(blockPos("to", z -> z.executes(Commands::count)))))));
		dispatcher.register(literal("tp").then(coordinates("", DOUBLE, z -> z.executes(context -> {
			double[] pos = position(context);
			// The server's player moves even when the console runs tp, whereas vanilla tp with
			// only a position moves the command's own entity.
			context.getSource().getServer().getPlayer().setPos(pos[0], pos[1], pos[2]);
			return 1;
		}))));
		dispatcher.register(literal("summon").then(argument("entity", TNT_ENTITY).then(coordinates("", DOUBLE, z -> z.executes(context -> {
			double[] pos = position(context);
			return context.getSource().getLevel().addFreshEntity(new PrimedTnt(context.getSource().getLevel(), pos[0], pos[1], pos[2])) ? 1 : 0;
		})))));
		dispatcher.register(literal("give").then(argument("player", StringArgumentType.word()).then(argument("item", ITEM)
				.executes(context -> give(context, 1))
				.then(argument("count", integer(1, Integer.MAX_VALUE)).executes(context -> give(context, getInteger(context, "count")))))));
		// Targets are required here; vanilla kill without them kills the source.
		dispatcher.register(literal("kill").then(argument("targets", StringArgumentType.word()).executes(context -> {
			List<? extends Entity> targets = select(context.getSource(), StringArgumentType.getString(context, "targets"));
			targets.forEach(Entity::kill);
			return targets.size();
		})));
		// Any text is printed unchecked; vanilla particle and playsound parse their arguments and
		// send the effect to players.
		dispatcher.register(literal("particle").then(argument("particle", StringArgumentType.greedyString()).executes(context -> {
			System.out.println("[World] Would be seen: particle " + StringArgumentType.getString(context, "particle"));
			return 1;
		})));
		dispatcher.register(literal("playsound").then(argument("sound", StringArgumentType.greedyString()).executes(context -> {
			System.out.println("[World] Would be heard: sound " + StringArgumentType.getString(context, "sound"));
			return 1;
		})));
		dispatcher.register(literal("tick").then(literal("step").then(argument("time", integer(1, 1_000_000)).executes(context -> {
			int time = getInteger(context, "time");
			// Ticks run at once inside the command, while vanilla tick step needs the game frozen
			// and steps over later server ticks.
			for (int i = 0; i < time; i++) {
				context.getSource().getServer().tickServer();
			}
			return time;
		}))));
		// Registry access is null here, where Minecraft hands callbacks a real
		// CommandBuildContext.
		CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, CommandSelection.DEDICATED);
	}

	// Runs one command line; a syntax error goes back to whoever typed it.
	public void performPrefixedCommand(CommandSourceStack source, String command)
	{
		// Only syntax errors are caught; any other exception reaches the caller, whereas vanilla
		// catches it and reports the command as failed.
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

	private static <T> ArgumentType<T> registered(Registry<T> registry, String kind)
	{
		return id -> {
			T value = registry.get(id);
			if (value == null) {
				throw new CommandSyntaxException("Unknown " + kind + " '" + id + "'");
			}
			return value;
		};
	}

	// The x, y and z arguments of a position, the z node finished by last.
	private static <T> ArgumentBuilder<CommandSourceStack, ?> coordinates(String prefix, ArgumentType<T> type, UnaryOperator<RequiredArgumentBuilder<CommandSourceStack, T>> last)
	{
		return argument(prefix + "x", type).then(argument(prefix + "y", type).then(last.apply(argument(prefix + "z", type))));
	}

	private static ArgumentBuilder<CommandSourceStack, ?> blockPos(String prefix, UnaryOperator<RequiredArgumentBuilder<CommandSourceStack, Integer>> last)
	{
		return coordinates(prefix, integer(Integer.MIN_VALUE, Integer.MAX_VALUE), last);
	}

	private static double[] position(CommandContext<CommandSourceStack> context)
	{
		return new double[] {context.getArgument("x", Double.class), context.getArgument("y", Double.class), context.getArgument("z", Double.class)};
	}

	private static ServerPlayer player(CommandSourceStack source, String target) throws CommandSyntaxException
	{
		ServerPlayer player = source.getServer().getPlayer();
		if (target.equals("@s")) {
			return source.getPlayerOrException();
		}
		// @p and the name both mean the server's one player, with no search for the nearest.
		if (target.equals("@p") || target.equals(player.getScoreboardName())) {
			return player;
		}
		throw new CommandSyntaxException("No player was found");
	}

	private static int give(CommandContext<CommandSourceStack> context, int count) throws CommandSyntaxException
	{
		ServerPlayer player = player(context.getSource(), StringArgumentType.getString(context, "player"));
		ItemStack stack = new ItemStack(context.getArgument("item", Item.class), count);
		// The stack replaces what the hand held, unlike vanilla give, which adds the items to the
		// inventory.
		player.setMainHandItem(stack);
		context.getSource().sendSystemMessage(Component.literal("Gave " + stack + " to " + player.getScoreboardName()));
		return count;
	}

	// @s, @p, a player's name, or @e[type=..,x=..,y=..,z=..,distance=..] over the level's entities.
	private static List<? extends Entity> select(CommandSourceStack source, String selector) throws CommandSyntaxException
	{
		Matcher matcher = SELECTOR.matcher(selector);
		if (!matcher.matches()) {
			return List.of(player(source, selector));
		}
		String type = null;
		// Missing x, y or z stay 0, while vanilla selectors default to the source's position.
		double[] origin = new double[3];
		double min = 0.0D;
		double max = Double.MAX_VALUE;
		for (String option : matcher.group(1) == null || matcher.group(1).isEmpty() ? new String[0] : matcher.group(1).split(",")) {
			String[] pair = option.split("=", 2);
			String value = pair.length < 2 ? "" : pair[1];
			switch (pair[0]) {
				case "type" -> type = Identifier.parse(value).toString();
				case "x" -> origin[0] = DOUBLE.parse(value);
				case "y" -> origin[1] = DOUBLE.parse(value);
				case "z" -> origin[2] = DOUBLE.parse(value);
				case "distance" -> {
					int dots = value.indexOf("..");
					min = dots == 0 ? 0.0D : DOUBLE.parse(dots < 0 ? value : value.substring(0, dots));
					max = dots < 0 ? min : dots + 2 == value.length() ? Double.MAX_VALUE : DOUBLE.parse(value.substring(dots + 2));
				}
				default -> throw new CommandSyntaxException("Unknown option '" + pair[0] + "' in " + selector);
			}
		}
		List<Entity> found = new ArrayList<>();
		for (Entity entity : source.getLevel().getEntities()) {
			double distance = Math.sqrt(entity.distanceToSqr(origin[0], origin[1], origin[2]));
			if ((type == null || type.equals(entity.getTypeId())) && distance >= min && distance <= max) {
				found.add(entity);
			}
		}
		return found;
	}

	// Visits every position of the box between the two named corners: how many the test holds for.
	private static int countInBox(CommandContext<CommandSourceStack> context, String from, String to, Predicate<BlockPos> test)
	{
		int[] box = new int[6];
		String[] names = {from + "x", from + "y", from + "z", to + "x", to + "y", to + "z"};
		for (int i = 0; i < 3; i++) {
			int a = getInteger(context, names[i]);
			int b = getInteger(context, names[i + 3]);
			box[i] = Math.min(a, b);
			box[i + 3] = Math.max(a, b);
		}
		int found = 0;
		for (int x = box[0]; x <= box[3]; x++) {
			for (int y = box[1]; y <= box[4]; y++) {
				for (int z = box[2]; z <= box[5]; z++) {
					if (test.test(new BlockPos(x, y, z))) {
						found++;
					}
				}
			}
		}
		return found;
	}

	private static int fill(CommandContext<CommandSourceStack> context, String from, String to)
	{
		ServerLevel level = context.getSource().getLevel();
		Block block = context.getArgument("block", Block.class);
		return countInBox(context, from, to, pos -> level.setBlock(pos, block.defaultBlockState(), 3, 512));
	}

	private static int count(CommandContext<CommandSourceStack> context)
	{
		ServerLevel level = context.getSource().getLevel();
		Block block = context.getArgument("block", Block.class);
		int found = countInBox(context, "from", "to", pos -> level.getBlockState(pos).getBlock() == block);
		context.getSource().sendSystemMessage(Component.literal(found + " " + BuiltInRegistries.BLOCK.getKey(block) + " in the box"));
		return found;
	}
}
