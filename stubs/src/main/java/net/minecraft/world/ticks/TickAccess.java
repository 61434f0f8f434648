// Stand-in for net.minecraft.world.ticks.TickAccess (Minecraft 1.21.1): plain, only what the mod uses.
package net.minecraft.world.ticks;

import net.minecraft.core.BlockPos;

public interface TickAccess<T> {
    void schedule(ScheduledTick<T> tick);

    boolean hasScheduledTick(BlockPos pos, T type);
}
