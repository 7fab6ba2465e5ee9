// Stand-in for Brigadier's ArgumentType, written from CircleTNT's own calls: not Mojang's code.
// It parses one word, or all the words left when it is greedy.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface ArgumentType<T>
{
	T parse(String input) throws CommandSyntaxException;

	default boolean isGreedy()
	{
		return false;
	}
}
