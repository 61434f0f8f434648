// Stand-in for the chromatic_redstone mod's SyncedFilterCache: the client's copy of the filters, by dimension.
package com.drarezo.chromaticfocused.filter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public final class SyncedFilterCache {
    private static final Map<ResourceLocation, Map<BlockPos, ComponentFilter>> FILTERS = new ConcurrentHashMap<>();

    private SyncedFilterCache() {
    }

    // The server's sync, in-process.
    static void accept(ResourceLocation dimension, BlockPos pos, ComponentFilter filter) {
        Map<BlockPos, ComponentFilter> filters = FILTERS.computeIfAbsent(dimension, ignored -> new ConcurrentHashMap<>());
        if (filter == null) filters.remove(pos);
        else filters.put(pos.immutable(), filter);
    }

    public static int mask(ResourceLocation dimension, BlockPos pos, FilterEndpoint endpoint) {
        ComponentFilter filter = FILTERS.getOrDefault(dimension, Map.of()).get(pos);
        return filter == null ? 0 : filter.mask(endpoint);
    }

    public static boolean hasFilter(ResourceLocation dimension, BlockPos pos) {
        return FILTERS.getOrDefault(dimension, Map.of()).containsKey(pos);
    }
}
