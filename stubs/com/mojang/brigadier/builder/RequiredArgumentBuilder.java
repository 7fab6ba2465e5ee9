// Stand-in for Brigadier's RequiredArgumentBuilder, written from CircleTNT's own calls: not Mojang's code.
package com.mojang.brigadier.builder;

import java.util.Arrays;
import java.util.Map;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>>
{
	private final String name;
	private final ArgumentType<T> type;

	private RequiredArgumentBuilder(String name, ArgumentType<T> type)
	{
		this.name = name;
		this.type = type;
	}

	public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type)
	{
		return new RequiredArgumentBuilder<>(name, type);
	}

	@Override
	protected RequiredArgumentBuilder<S, T> getThis()
	{
		return this;
	}

	@Override
	public int parse(String[] words, int index, Map<String, Object> parsed) throws CommandSyntaxException
	{
		int end = type.isGreedy() ? words.length : index + 1;
		// Rejoined words lose runs of spaces; Brigadier's greedyString keeps the remaining text as
		// typed.
		parsed.put(name, type.parse(String.join(" ", Arrays.copyOfRange(words, index, end))));
		return end - index;
	}
}
