// Stand-in for Minecraft 26.2's CommandBuildContext, the registry access handed to command callbacks; CircleTNT
// reads none of it. Not Mojang's code.
package net.minecraft.commands;

public interface CommandBuildContext
{
}
