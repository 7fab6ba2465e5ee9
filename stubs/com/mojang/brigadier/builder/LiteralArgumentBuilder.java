// Stand-in for Brigadier's LiteralArgumentBuilder, written from CircleTNT's own calls: not Mojang's code.
package com.mojang.brigadier.builder;

import java.util.Map;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>>
{
	private final String literal;

	protected LiteralArgumentBuilder(String literal)
	{
		this.literal = literal;
	}

	public static <S> LiteralArgumentBuilder<S> literal(String name)
	{
		return new LiteralArgumentBuilder<>(name);
	}

	@Override
	protected LiteralArgumentBuilder<S> getThis()
	{
		return this;
	}

	@Override
	public int parse(String[] words, int index, Map<String, Object> parsed)
	{
		// Matches one whole word and ignores parsed; in Brigadier the builder parses nothing, its
		// built LiteralCommandNode does.
		return words[index].equals(literal) ? 1 : 0;
	}
}
