// Stand-in for Minecraft 26.2's ServerLevel, written from CircleTNT's own calls: not Mojang's code.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level
{
}
