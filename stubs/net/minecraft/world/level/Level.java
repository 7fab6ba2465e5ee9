// Stand-in for Minecraft 26.2's Level, written from CircleTNT's own calls: not Mojang's code.
// It starts as all air from Y -64 to Y 319, keeps each block by the position's value, and holds the entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level
{
	private final Map<Long, BlockState> blocks = new HashMap<>();
	private final List<Entity> entities = new ArrayList<>();

	public int getMinY()
	{
		return -64;
	}

	public int getMaxY()
	{
		return 319;
	}

	public BlockState getBlockState(BlockPos pos)
	{
		return blocks.getOrDefault(pos.asLong(), Blocks.AIR.defaultBlockState());
	}

	// The flags and the recursion depth only steer neighbour updates and drops, which the stand-in has none of.
	public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft)
	{
		if (pos.getY() < getMinY() || pos.getY() > getMaxY()) {
			return false;
		}
		if (state.isAir()) {
			blocks.remove(pos.asLong());
		} else {
			blocks.put(pos.asLong(), state);
		}
		return true;
	}

	public boolean addFreshEntity(Entity entity)
	{
		entities.add(entity);
		System.out.println("[World] Added " + entity);
		return true;
	}

	public void removeEntity(Entity entity)
	{
		if (entities.remove(entity)) {
			System.out.println("[World] Removed " + entity);
		}
	}

	public List<Entity> getEntities()
	{
		return new ArrayList<>(entities);
	}

	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box)
	{
		List<T> found = new ArrayList<>();
		for (Entity entity : entities) {
			if (type.isInstance(entity) && box.contains(entity.getX(), entity.getY(), entity.getZ())) {
				found.add(type.cast(entity));
			}
		}
		return found;
	}

	public void tickEntities()
	{
		for (Entity entity : getEntities()) {
			if (!entity.isRemoved()) {
				entity.tick();
			}
		}
	}
}
