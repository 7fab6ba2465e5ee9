// Stand-in for Minecraft 26.2's Component (a chat message), written from CircleTNT's own calls: not Mojang's code.
package net.minecraft.network.chat;

public final class Component
{
	private final String text;

	private Component(String text)
	{
		this.text = text;
	}

	public static Component literal(String text)
	{
		return new Component(text);
	}

	public String getString()
	{
		return text;
	}
}
