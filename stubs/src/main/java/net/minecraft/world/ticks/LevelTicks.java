// Stand-in for net.minecraft.world.ticks.LevelTicks (Minecraft 1.21.1): a level's scheduled ticks of one kind.
package net.minecraft.world.ticks;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;

public class LevelTicks<T> implements LevelTickAccess<T> {
    private final PriorityQueue<ScheduledTick<T>> pending = new PriorityQueue<>(ScheduledTick.DRAIN_ORDER);
    private final Map<Key<T>, ScheduledTick<T>> scheduled = new HashMap<>();
    private final Queue<ScheduledTick<T>> toRunThisTick = new ArrayDeque<>();
    private final Set<Key<T>> toRunThisTickSet = new HashSet<>();

    private record Key<T>(T type, BlockPos pos) {
    }

    @Override
    public void schedule(ScheduledTick<T> tick) {
        Key<T> key = new Key<>(tick.type(), tick.pos());
        if (scheduled.putIfAbsent(key, tick) == null) pending.add(tick);
    }

    @Override
    public boolean hasScheduledTick(BlockPos pos, T type) {
        return scheduled.containsKey(new Key<>(type, pos));
    }

    @Override
    public boolean willTickThisTick(BlockPos pos, T type) {
        return toRunThisTickSet.contains(new Key<>(type, pos));
    }

    // Runs the ticks due at gameTime in drain order; ticks scheduled while running wait for a later call.
    public void tick(long gameTime, int maxAllowedTicks, BiConsumer<BlockPos, T> ticker) {
        // Every due tick is collected here, wherever it lies; vanilla takes only ticks in chunks
        // its tick check accepts and leaves the others queued.
        while (!pending.isEmpty() && pending.peek().triggerTick() <= gameTime && toRunThisTick.size() < maxAllowedTicks) {
            ScheduledTick<T> tick = pending.poll();
            Key<T> key = new Key<>(tick.type(), tick.pos());
            scheduled.remove(key);
            toRunThisTick.add(tick);
            toRunThisTickSet.add(key);
        }
        while (!toRunThisTick.isEmpty()) {
            ScheduledTick<T> tick = toRunThisTick.poll();
            toRunThisTickSet.remove(new Key<>(tick.type(), tick.pos()));
            ticker.accept(tick.pos(), tick.type());
        }
    }
}
