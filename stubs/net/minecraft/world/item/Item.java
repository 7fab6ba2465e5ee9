// Stand-in for Minecraft 26.2's Item, written from CircleTNT's own calls: not Mojang's code.
package net.minecraft.world.item;

public class Item
{
}
