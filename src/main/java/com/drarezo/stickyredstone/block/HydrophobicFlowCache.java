/*
 * A process-wide store of one byte per block position, kept per dimension and keyed by packed
 * BlockPos. Reads of an unknown dimension or position return 0. Entries can be dropped one at a
 * time, per chunk, or all at once, and the concurrent maps allow access from several threads.
 * Nothing here saves or loads, so the data lives only in memory.
 */
package com.drarezo.stickyredstone.block;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;

public final class HydrophobicFlowCache {
    private static final Map<ResourceLocation, Map<Long, Byte>> LEVELS = new ConcurrentHashMap<>();

    private HydrophobicFlowCache() {
    }

    public static byte get(ResourceLocation dimension, BlockPos pos) {
        Map<Long, Byte> dimensionLevels = LEVELS.get(dimension);
        // A stored 0 and an absent entry read the same, so callers cannot tell them apart.
        if (dimensionLevels == null) return 0;
        return dimensionLevels.getOrDefault(pos.asLong(), (byte) 0);
    }

    public static void put(ResourceLocation dimension, BlockPos pos, byte value) {
        // The map for a dimension is created on its first write.
        LEVELS.computeIfAbsent(dimension, ignored -> new ConcurrentHashMap<>()).put(pos.asLong(), value);
    }

    public static void remove(ResourceLocation dimension, BlockPos pos) {
        Map<Long, Byte> dimensionLevels = LEVELS.get(dimension);
        if (dimensionLevels != null) {
            dimensionLevels.remove(pos.asLong());
        }
    }

    public static void clearChunk(ResourceLocation dimension, long packedChunk) {
        Map<Long, Byte> dimensionLevels = LEVELS.get(dimension);
        if (dimensionLevels == null) return;
        ChunkPos chunk = new ChunkPos(packedChunk);
        // Scans every entry in the dimension, so the cost grows with the whole map rather than the
        // chunk. blockToSectionCoord divides by 16 rounding down; for example, x = 37 falls in
        // chunk 2 and x = -1 in chunk -1.
        dimensionLevels.keySet().removeIf(packedPos -> {
            BlockPos pos = BlockPos.of(packedPos);
            return SectionPos.blockToSectionCoord(pos.getX()) == chunk.x
                    && SectionPos.blockToSectionCoord(pos.getZ()) == chunk.z;
        });
    }

    public static void clearAll() {
        LEVELS.clear();
    }
}
