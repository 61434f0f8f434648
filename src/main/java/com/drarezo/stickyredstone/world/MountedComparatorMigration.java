/*
 * On every server-side chunk load, swaps comparator block entities that sit on a
 * SealedComparatorBlock for MountedComparatorBlockEntity instances at the same position. The two
 * replacementFor factories build a replacement either by a full save-and-load round trip or by
 * copying only the output signal and the traces from a legacy carrier.
 */
package com.drarezo.stickyredstone.world;

import com.drarezo.stickyredstone.block.SealedComparatorBlock;
import com.drarezo.stickyredstone.block.entity.MountedComparatorBlockEntity;
import com.drarezo.stickyredstone.block.entity.MountedTraceCarrier;

import java.util.ArrayList;

import net.minecraft.core.HolderLookup;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ComparatorBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.event.level.ChunkEvent;

public final class MountedComparatorMigration {
    private MountedComparatorMigration() {
    }

    public static void chunkLoaded(ChunkEvent.Load event) {
        // Client levels and chunks that are not yet full level chunks are ignored.
        if (!(event.getLevel() instanceof ServerLevel server) || !(event.getChunk() instanceof LevelChunk chunk)) {
            return;
        }
        // Iterates a copy because the loop removes and adds entries in the chunk's own
        // block-entity map.
        for (BlockEntity blockEntity : new ArrayList<>(chunk.getBlockEntities().values())) {
            // Entities that are already mounted are skipped, so loading the same chunk again does
            // nothing to them.
            if (!(blockEntity instanceof ComparatorBlockEntity comparator)
                    || comparator instanceof MountedComparatorBlockEntity
                    || !(comparator.getBlockState().getBlock() instanceof SealedComparatorBlock)) {
                continue;
            }
            MountedComparatorBlockEntity replacement = replacementFor(comparator, server.registryAccess());
            // The old entity is removed before the replacement is registered at the same position;
            // the replacement is marked changed so it gets saved, and blockChanged sends the
            // update to clients.
            chunk.removeBlockEntity(comparator.getBlockPos());
            chunk.addAndRegisterBlockEntity(replacement);
            replacement.setChanged();
            server.getChunkSource().blockChanged(comparator.getBlockPos());
        }
    }

    /** Creates a mounted replacement at the same position, loaded from the comparator's saved data. */
    public static MountedComparatorBlockEntity replacementFor(ComparatorBlockEntity comparator,
                                                             HolderLookup.Provider registries) {
        MountedComparatorBlockEntity replacement =
                new MountedComparatorBlockEntity(comparator.getBlockPos(), comparator.getBlockState());
        // The round trip carries over every field that the comparator writes to its save data.
        replacement.loadWithComponents(comparator.saveWithoutMetadata(registries), registries);
        return replacement;
    }

    /** Creates a mounted replacement carrying the comparator's output signal and the legacy carrier's traces. */
    public static MountedComparatorBlockEntity replacementFor(ComparatorBlockEntity comparator, MountedTraceCarrier legacy) {
        MountedComparatorBlockEntity replacement =
                new MountedComparatorBlockEntity(comparator.getBlockPos(), comparator.getBlockState());
        replacement.setOutputSignal(comparator.getOutputSignal());
        replacement.chromaticRedstone$traces().load(legacy.chromaticRedstone$traces().save());
        return replacement;
    }
}
