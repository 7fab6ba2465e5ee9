// Stand-in for Brigadier's CommandDispatcher, written from CircleTNT's own calls: not Mojang's code.
// It walks the tree word by word: literals by name, arguments by their type, and runs the last node's command.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S>
{
	private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

	public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command)
	{
		root.then(command);
		return command;
	}

	public int execute(String input, S source) throws CommandSyntaxException
	{
		String[] words = input.trim().split(" +");
		Map<String, Object> arguments = new HashMap<>();
		ArgumentBuilder<S, ?> node = root;
		int index = 0;
		while (index < words.length) {
			CommandSyntaxException failure = null;
			int taken = 0;
			// Children are tried in registration order and the first that takes words wins, with
			// no backtracking; Brigadier parses every matching child and keeps the best result.
			for (ArgumentBuilder<S, ?> child : node.getArguments()) {
				try {
					taken = child.parse(words, index, arguments);
				} catch (CommandSyntaxException error) {
					failure = error;
					continue;
				}
				if (taken > 0) {
					node = child;
					break;
				}
			}
			if (taken == 0) {
				throw failure != null ? failure : new CommandSyntaxException("Unknown or incomplete command, see below for error: " + input + "<--[HERE]");
			}
			index += taken;
		}
		if (node.getCommand() == null) {
			throw new CommandSyntaxException("Unknown or incomplete command, see below for error: " + input + "<--[HERE]");
		}
		return node.getCommand().run(new CommandContext<>(source, arguments));
	}
}
