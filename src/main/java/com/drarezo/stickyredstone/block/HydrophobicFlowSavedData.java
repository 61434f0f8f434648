/*
 * Persists the encoded flow bytes for one server level, keyed by packed block position, next to an
 * index of those positions grouped by chunk so one chunk's entries can be walked without scanning
 * the whole map. put and remove keep both maps in step and mark the data dirty only when something
 * really changed. A missing position reads as 0. Entries are saved as a list of Pos/Flow
 * compounds, and load rebuilds both maps from that list.
 */
package com.drarezo.stickyredstone.block;

import it.unimi.dsi.fastutil.longs.Long2ByteMap;
import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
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

public final class HydrophobicFlowSavedData extends SavedData {
	private static final String NAME = "sticky_redstone_hydrophobic_flow";
	private static final SavedData.Factory<HydrophobicFlowSavedData> FACTORY = new SavedData.Factory<>(
		HydrophobicFlowSavedData::new,
		HydrophobicFlowSavedData::load
	);

	private final Long2ByteMap levels = new Long2ByteOpenHashMap();
	/**
	 * Chunk index: packed chunk position to the packed block positions in that chunk that hold an
	 * entry in levels.
	 */
	private final Long2ObjectMap<LongSet> levelsByChunk = new Long2ObjectOpenHashMap<>();

	public static HydrophobicFlowSavedData get(final ServerLevel level) {
		// Returns the level's existing instance, or on first use creates one through FACTORY,
		// loading any data saved under NAME.
		return level.getDataStorage().computeIfAbsent(FACTORY, NAME);
	}

	public byte get(final BlockPos pos) {
		return this.levels.getOrDefault(pos.asLong(), (byte) 0);
	}

	public boolean put(final BlockPos pos, final byte value) {
		final long packed = pos.asLong();
		// Writing the value already present, including 0 for an absent position, returns false and
		// leaves the data clean.
		if (this.levels.getOrDefault(packed, (byte) 0) == value) {
			return false;
		}

		this.levels.put(packed, value);
		this.levelsByChunk.computeIfAbsent(ChunkPos.asLong(pos), ignored -> new LongOpenHashSet()).add(packed);
		this.setDirty();
		return true;
	}

	public boolean remove(final BlockPos pos) {
		final long packed = pos.asLong();
		// Removing an absent key returns the map's default value 0, so a position with no entry
		// reports false.
		if (this.levels.remove(packed) == 0) {
			return false;
		}

		final long chunk = ChunkPos.asLong(pos);
		final LongSet positions = this.levelsByChunk.get(chunk);
		if (positions != null) {
			positions.remove(packed);
			// Empty sets are dropped so the index keeps no empty chunks.
			if (positions.isEmpty()) {
				this.levelsByChunk.remove(chunk);
			}
		}

		this.setDirty();
		return true;
	}

	public void forEachInChunk(final ChunkPos chunk, final BiConsumer<Long, Byte> action) {
		final LongSet positions = this.levelsByChunk.get(chunk.toLong());
		if (positions == null) {
			return;
		}

		// Iterates over a copy so the action can call put or remove on this data while the loop
		// runs.
		for (final long packed : new LongOpenHashSet(positions)) {
			final byte value = this.levels.get(packed);
			if (value != 0) {
				action.accept(packed, value);
			}
		}
	}

	@Override
	public CompoundTag save(final CompoundTag tag, final HolderLookup.Provider registries) {
		final ListTag entries = new ListTag();
		for (final Long2ByteMap.Entry entry : this.levels.long2ByteEntrySet()) {
			final CompoundTag compound = new CompoundTag();
			compound.putLong("Pos", entry.getLongKey());
			compound.putByte("Flow", entry.getByteValue());
			entries.add(compound);
		}
		tag.put("Levels", entries);
		return tag;
	}

	private static HydrophobicFlowSavedData load(final CompoundTag tag, final HolderLookup.Provider registries) {
		final HydrophobicFlowSavedData data = new HydrophobicFlowSavedData();
		for (final Tag raw : tag.getList("Levels", Tag.TAG_COMPOUND)) {
			final CompoundTag entry = (CompoundTag) raw;
			final byte value = entry.getByte("Flow");
			// Zero values are skipped, which keeps the rule that 0 means no entry.
			if (value == 0) {
				continue;
			}

			final long position = entry.getLong("Pos");
			data.levels.put(position, value);
			// Only positions are saved, so the chunk index is rebuilt here from each position.
			data.levelsByChunk.computeIfAbsent(ChunkPos.asLong(BlockPos.of(position)), ignored -> new LongOpenHashSet()).add(position);
		}
		return data;
	}
}
