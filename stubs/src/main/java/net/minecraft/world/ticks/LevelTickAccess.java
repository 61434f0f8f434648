// Stand-in for net.minecraft.world.ticks.LevelTickAccess (Minecraft 1.21.1): plain, only what the mod uses.
package net.minecraft.world.ticks;

import net.minecraft.core.BlockPos;

public interface LevelTickAccess<T> extends TickAccess<T> {
    boolean willTickThisTick(BlockPos pos, T type);
}
