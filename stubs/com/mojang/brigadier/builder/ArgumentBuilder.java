// Stand-in for Brigadier's ArgumentBuilder, written from CircleTNT's own calls: not Mojang's code.
// A builder is its own tree node here: its children and its command.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>>
{
	private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
	private Command<S> command;

	public T then(ArgumentBuilder<S, ?> argument)
	{
		arguments.add(argument);
		return getThis();
	}

	public T executes(Command<S> command)
	{
		this.command = command;
		return getThis();
	}

	public List<ArgumentBuilder<S, ?>> getArguments()
	{
		return arguments;
	}

	public Command<S> getCommand()
	{
		return command;
	}

	protected abstract T getThis();

	// Reads this node from words[index..]: the number of words taken, 0 when it does not match.
	public abstract int parse(String[] words, int index, Map<String, Object> parsed) throws CommandSyntaxException;
}
