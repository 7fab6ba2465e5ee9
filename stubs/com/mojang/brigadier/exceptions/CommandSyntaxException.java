// Stand-in for Brigadier's CommandSyntaxException, written from CircleTNT's own calls: not Mojang's code.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception
{
	public CommandSyntaxException(String message)
	{
		super(message);
	}
}
