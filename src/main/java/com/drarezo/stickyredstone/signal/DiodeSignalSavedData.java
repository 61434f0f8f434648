/*
 * Stores diode signal values for each level, keyed by packed block position, in two maps: current
 * outputs and pending values. The values are kept as opaque ints and are never decoded here. Zero
 * means "no entry": the setters remove the key on zero and loading skips zeros, so neither map
 * ever holds a 0. The data is marked dirty only when a stored value actually changes, and get()
 * loads or creates the single instance under a fixed name.
 */
package com.drarezo.stickyredstone.signal;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class DiodeSignalSavedData extends SavedData {
    private static final String NAME = "sticky_redstone_diode_signals";
    private static final Factory<DiodeSignalSavedData> FACTORY =
            new Factory<>(DiodeSignalSavedData::new, DiodeSignalSavedData::load);
    private final Long2IntMap outputs = new Long2IntOpenHashMap();
    private final Long2IntMap pending = new Long2IntOpenHashMap();

    public static DiodeSignalSavedData get(ServerLevel level) {
        // Reads the saved data from the level's storage, or builds an empty instance the first
        // time.
        return level.getDataStorage().computeIfAbsent(FACTORY, NAME);
    }

    public int output(BlockPos pos) {
        return outputs.getOrDefault(pos.asLong(), 0);
    }

    /**
     * Because zeros are never stored, this matches output(pos) != 0.
     */
    public boolean hasOutput(BlockPos pos) {
        return outputs.containsKey(pos.asLong());
    }

    public boolean hasState(BlockPos pos) {
        long key = pos.asLong();
        return outputs.containsKey(key) || pending.containsKey(key);
    }

    public void setOutput(BlockPos pos, int packed) {
        long key = pos.asLong();
        if (packed == 0) {
            // fastutil's remove returns the default value 0 for an absent key, so clearing a
            // position that holds nothing does not mark the data dirty.
            if (outputs.remove(key) != 0) setDirty();
            return;
        }

        // put returns 0 for a new key. Stored values are never 0, so any new entry differs from
        // that and marks the data dirty.
        int previous = outputs.put(key, packed);
        if (previous != packed) setDirty();
    }

    public void setPending(BlockPos pos, int packed) {
        long key = pos.asLong();
        if (packed == 0) {
            if (pending.remove(key) != 0) setDirty();
            return;
        }

        int previous = pending.put(key, packed);
        if (previous != packed) setDirty();
    }

    /**
     * Reads and clears the pending value in one step, returning 0 when nothing was pending.
     */
    public int consumePending(BlockPos pos) {
        int value = pending.remove(pos.asLong());
        if (value != 0) setDirty();
        return value;
    }

    /**
     * Clears both maps and marks dirty once if either map held an entry.
     */
    public void remove(BlockPos pos) {
        long key = pos.asLong();
        boolean changed = pending.remove(key) != 0;
        changed |= outputs.remove(key) != 0;
        if (changed) setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("Outputs", saveEntries(outputs));
        tag.put("Pending", saveEntries(pending));
        return tag;
    }

    /**
     * Each entry becomes a compound holding the position as a long under "Pos" and the value under
     * "Signal".
     */
    private static ListTag saveEntries(Long2IntMap values) {
        ListTag entries = new ListTag();
        for (Long2IntMap.Entry entry : values.long2IntEntrySet()) {
            CompoundTag tag = new CompoundTag();
            tag.putLong("Pos", entry.getLongKey());
            tag.putInt("Signal", entry.getIntValue());
            entries.add(tag);
        }
        return entries;
    }

    private static DiodeSignalSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        DiodeSignalSavedData data = new DiodeSignalSavedData();
        // getList returns an empty list when the stored tag is missing or has another element
        // type, so the cast in loadEntries only ever sees compounds.
        loadEntries(tag.getList("Outputs", Tag.TAG_COMPOUND), data.outputs, "Output");
        loadEntries(tag.getList("Pending", Tag.TAG_COMPOUND), data.pending, "Pending");
        return data;
    }

    // Reads "Signal", falling back to the older per-list key when it is absent.
    private static void loadEntries(ListTag entries, Long2IntMap target, String legacyKey) {
        for (Tag raw : entries) {
            CompoundTag tag = (CompoundTag) raw;
            int packed = tag.contains("Signal", Tag.TAG_INT)
                    ? tag.getInt("Signal")
                    : tag.getInt(legacyKey);
            // Skipping zeros keeps the rule that neither map stores 0.
            if (packed != 0) target.put(tag.getLong("Pos"), packed);
        }
    }
}
