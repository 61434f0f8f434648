/*
 * Per-level persistent store of component filters and block ownership records, keyed by packed
 * block-position longs. Filters are also indexed by chunk so a chunk-wide pass visits only that
 * chunk's filters. put and remove keep both maps in step and mark the data dirty so it gets
 * written out. save turns both maps into NBT lists, and load rebuilds them, including the chunk
 * index, passing stored block ids through LegacyNamespaceAliases.
 */
package com.drarezo.stickyredstone.filter;

import com.drarezo.stickyredstone.registry.LegacyNamespaceAliases;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public final class FilterSavedData extends SavedData {
    private static final String NAME = "sticky_redstone_filters";
    /**
     * Creates an empty instance when nothing is saved under NAME, and otherwise calls load.
     */
    private static final SavedData.Factory<FilterSavedData> FACTORY = new SavedData.Factory<>(FilterSavedData::new, FilterSavedData::load);

    private final Long2ObjectMap<ComponentFilter> filters = new Long2ObjectOpenHashMap<>();
    /**
     * Chunk long to the set of filter positions inside that chunk; remove drops a chunk's set once
     * it empties.
     */
    private final Long2ObjectMap<LongSet> filtersByChunk = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectMap<BlockOwnership> blockOwners = new Long2ObjectOpenHashMap<>();

    /**
     * Returns the single instance kept in the level's data storage, creating or loading it on
     * first use.
     */
    public static FilterSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, NAME);
    }

    public ComponentFilter get(BlockPos pos) { return filters.get(pos.asLong()); }
    public boolean hasFilter(BlockPos pos) { return filters.containsKey(pos.asLong()); }
    /**
     * Replaces any filter already at the position; adding a duplicate to the chunk set has no
     * effect.
     */
    public void put(BlockPos pos, ComponentFilter filter) {
        long position = pos.asLong();
        filters.put(position, filter);
        filtersByChunk.computeIfAbsent(ChunkPos.asLong(pos), ignored -> new LongOpenHashSet()).add(position);
        setDirty();
    }

    /**
     * Returns false, without marking dirty, when no filter was stored there.
     */
    public boolean remove(BlockPos pos) {
        long position = pos.asLong();
        if (filters.remove(position) == null) return false;
        long chunk = ChunkPos.asLong(pos);
        LongSet positions = filtersByChunk.get(chunk);
        if (positions != null) {
            positions.remove(position);
            if (positions.isEmpty()) filtersByChunk.remove(chunk);
        }
        setDirty();
        return true;
    }

    /**
     * The action receives the packed position long. The null check skips positions whose filter an
     * earlier call of the action removed.
     */
    public void forEachInChunk(ChunkPos chunk, BiConsumer<Long, ComponentFilter> action) {
        LongSet positions = filtersByChunk.get(chunk.toLong());
        if (positions == null || positions.isEmpty()) return;
        // Iterate over a copy so the action may add or remove filters.
        LongIterator iterator = new LongOpenHashSet(positions).iterator();
        while (iterator.hasNext()) {
            long position = iterator.nextLong();
            ComponentFilter filter = filters.get(position);
            if (filter != null) action.accept(position, filter);
        }
    }

    public BlockOwnership getBlockOwner(BlockPos pos) { return blockOwners.get(pos.asLong()); }
    /**
     * Owner records are not in the chunk index, so forEachInChunk never visits them.
     */
    public void putBlockOwner(BlockPos pos, BlockOwnership ownership) {
        blockOwners.put(pos.asLong(), ownership); setDirty();
    }
    /**
     * Marks dirty only when a record was actually removed.
     */
    public void removeBlockOwner(BlockPos pos) {
        if (blockOwners.remove(pos.asLong()) != null) setDirty();
    }

    /**
     * Masks are written as raw signed bytes. "Owner" is omitted for unowned filters, and load
     * reads its absence back as null.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag entries = new ListTag();
        for (var mapEntry : filters.long2ObjectEntrySet()) {
            long position = mapEntry.getLongKey();
            ComponentFilter filter = mapEntry.getValue();
            CompoundTag entry = new CompoundTag();
            entry.putLong("Pos", position);
            entry.putByte("Input", filter.inputMask());
            entry.putByte("Output", filter.outputMask());
            entry.putByte("Left", filter.leftMask());
            entry.putByte("Right", filter.rightMask());
            entry.putString("Block", filter.blockId());
            if (filter.owner() != null) entry.putUUID("Owner", filter.owner());
            entries.add(entry);
        }
        tag.put("Filters", entries);
        ListTag owners = new ListTag();
        for (var mapEntry : blockOwners.long2ObjectEntrySet()) {
            long position = mapEntry.getLongKey();
            BlockOwnership ownership = mapEntry.getValue();
            CompoundTag entry = new CompoundTag();
            entry.putLong("Pos", position);
            entry.putUUID("Owner", ownership.owner());
            entry.putString("Block", ownership.blockId());
            owners.add(entry);
        }
        tag.put("BlockOwners", owners);
        return tag;
    }

    private static FilterSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        FilterSavedData data = new FilterSavedData();
        ListTag entries = tag.getList("Filters", Tag.TAG_COMPOUND);
        for (Tag raw : entries) {
            // The list was fetched as compound tags, so the cast holds; a missing list simply
            // yields no entries.
            CompoundTag entry = (CompoundTag) raw;
            long position = entry.getLong("Pos");
            // Uses the canonical constructor so the side masks are kept and the bytes are not
            // re-cast.
            data.filters.put(position, new ComponentFilter(entry.getByte("Input"), entry.getByte("Output"),
                    entry.getByte("Left"), entry.getByte("Right"), LegacyNamespaceAliases.migrateId(entry.getString("Block")),
                    entry.hasUUID("Owner") ? entry.getUUID("Owner") : null));
            // The chunk index is not saved, so it is rebuilt from each position here.
            data.filtersByChunk.computeIfAbsent(ChunkPos.asLong(BlockPos.of(position)), ignored -> new LongOpenHashSet()).add(position);
        }
        ListTag owners = tag.getList("BlockOwners", Tag.TAG_COMPOUND);
        for (Tag raw : owners) {
            CompoundTag entry = (CompoundTag) raw;
            // Ownership entries without an owner UUID are dropped.
            if (!entry.hasUUID("Owner")) continue;
            data.blockOwners.put(entry.getLong("Pos"), new BlockOwnership(
                    entry.getUUID("Owner"), LegacyNamespaceAliases.migrateId(entry.getString("Block"))));
        }
        return data;
    }
}
