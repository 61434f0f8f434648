// Stand-in for the chromatic_redstone mod's FilterManager: the component filters of each level, by position.
package com.drarezo.chromaticfocused.filter;

import com.drarezo.chromaticfocused.config.ChromaticConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class FilterManager {
    private static final Map<Level, Map<BlockPos, ComponentFilter>> FILTERS = new WeakHashMap<>();

    private FilterManager() {
    }

    public static ComponentFilter get(Level level, BlockPos pos) {
        if (!ChromaticConfig.componentFiltersEnabled()) return null;
        return FILTERS.getOrDefault(level, Map.of()).get(pos);
    }

    /** Sets the filter at pos (null removes it) and syncs it to the clients. */
    public static void set(Level level, BlockPos pos, ComponentFilter filter) {
        Map<BlockPos, ComponentFilter> filters = FILTERS.computeIfAbsent(level, ignored -> new HashMap<>());
        if (filter == null) filters.remove(pos);
        else filters.put(pos.immutable(), filter);
        SyncedFilterCache.accept(level.dimension().location(), pos, filter);
    }
}
