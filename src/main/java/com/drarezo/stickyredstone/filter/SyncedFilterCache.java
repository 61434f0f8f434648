/*
 * Stores filter masks received from the server in a three-level map of dimension, packed chunk
 * position and packed block position, and answers per-endpoint mask and presence queries for a
 * position. accept applies each packet as a clear-all, clear-chunk, remove or put, and prunes maps
 * that become empty. Whenever the chromatic_redstone mod is loaded, mask and hasFilter hand the
 * query to ChromaticFocusedCompat, so this cache is not read. withRenderDimension sets a
 * per-thread dimension that renderDimension reports while a supplied operation runs.
 */
package com.drarezo.stickyredstone.filter;

import com.drarezo.stickyredstone.compat.ChromaticFocusedCompat;
import com.drarezo.stickyredstone.network.FilterSyncPacket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side cache of synced filter masks, keyed by dimension, chunk and position.
 * Positions without an entry report a mask of 0.
 */
public final class SyncedFilterCache {
    /**
     * Every level is a ConcurrentHashMap, so lookups and updates can run on different threads
     * without external locking.
     */
    private static final Map<ResourceLocation, Map<Long, Map<Long, FilterSyncPacket>>> FILTERS = new ConcurrentHashMap<>();
    private static final ThreadLocal<ResourceLocation> RENDER_DIMENSION = new ThreadLocal<>();

    private SyncedFilterCache() {
    }

    public static void accept(FilterSyncPacket packet) {
        if (packet.action() == FilterSyncPacket.CLEAR_ALL) {
            FILTERS.clear();
            return;
        }

        // CLEAR_CHUNK and REMOVE can create an empty map here, which is removed again below, so
        // neither action leaves an empty dimension or chunk map behind.
        Map<Long, Map<Long, FilterSyncPacket>> dimension = FILTERS.computeIfAbsent(
                packet.dimension(), ignored -> new ConcurrentHashMap<>());
        if (packet.action() == FilterSyncPacket.CLEAR_CHUNK) {
            dimension.remove(packet.chunk());
            if (dimension.isEmpty()) {
                FILTERS.remove(packet.dimension());
            }
            return;
        }

        Map<Long, FilterSyncPacket> chunk = dimension.computeIfAbsent(
                packet.chunk(), ignored -> new ConcurrentHashMap<>());
        if (packet.action() == FilterSyncPacket.REMOVE) {
            chunk.remove(packet.pos().asLong());
            if (chunk.isEmpty()) {
                dimension.remove(packet.chunk());
                if (dimension.isEmpty()) {
                    FILTERS.remove(packet.dimension());
                }
            }
        } else {
            // Any action other than the three clear and remove codes stores or replaces the whole
            // packet for that position.
            chunk.put(packet.pos().asLong(), packet);
        }
    }

    public static int mask(ResourceLocation dimensionId, BlockPos pos, FilterEndpoint endpoint) {
        if (ModList.get().isLoaded("chromatic_redstone")) {
            return ChromaticFocusedCompat.syncedMask(dimensionId, pos, endpoint);
        }
        Map<Long, Map<Long, FilterSyncPacket>> dimension = FILTERS.get(dimensionId);
        if (dimension == null) {
            return 0;
        }
        // Entries are found only if packet.chunk() uses the same packing as ChunkPos.asLong.
        Map<Long, FilterSyncPacket> chunk = dimension.get(ChunkPos.asLong(pos));
        if (chunk == null) {
            return 0;
        }
        FilterSyncPacket packet = chunk.get(pos.asLong());
        if (packet == null) {
            return 0;
        }

        // Masks are bytes, and the unsigned conversion turns a byte of -1 (all eight bits set)
        // into 255 rather than -1.
        return Byte.toUnsignedInt(switch (endpoint) {
            case INPUT -> packet.inputMask();
            case OUTPUT -> packet.outputMask();
            case LEFT -> packet.leftMask();
            case RIGHT -> packet.rightMask();
        });
    }

    public static boolean hasFilter(ResourceLocation dimensionId, BlockPos pos) {
        if (ModList.get().isLoaded("chromatic_redstone")) {
            return ChromaticFocusedCompat.hasSyncedFilter(dimensionId, pos);
        }
        Map<Long, Map<Long, FilterSyncPacket>> dimension = FILTERS.get(dimensionId);
        if (dimension == null) {
            return false;
        }
        Map<Long, FilterSyncPacket> chunk = dimension.get(ChunkPos.asLong(pos));
        return chunk != null && chunk.containsKey(pos.asLong());
    }

    public static <T> T withRenderDimension(ResourceLocation dimensionId, Supplier<T> operation) {
        ResourceLocation previous = RENDER_DIMENSION.get();
        RENDER_DIMENSION.set(dimensionId);
        try {
            return operation.get();
        } finally {
            // Restoring the previous value lets calls nest, and removing it when there was none
            // means renderDimension returns null outside any call.
            if (previous == null) {
                RENDER_DIMENSION.remove();
            } else {
                RENDER_DIMENSION.set(previous);
            }
        }
    }

    public static @Nullable ResourceLocation renderDimension() {
        return RENDER_DIMENSION.get();
    }
}
