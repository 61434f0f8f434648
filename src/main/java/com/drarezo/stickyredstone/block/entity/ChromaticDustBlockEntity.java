/*
 * Keeps the signal strength of a chromatic dust block for each support face and channel, plus
 * per-face channel masks, manual-corner, dot and waterproof flags, and a bitset of suppressed
 * bridges. Reads and writes pass through mask(support), so a channel outside a face's mask reads 0
 * and refuses writes. Setters return whether anything changed and call setChanged only then. State
 * goes to NBT with fallbacks for saves missing newer fields. The same tag is sent to clients,
 * which reload it and re-render. copyFromMountedTraces turns MountedTraceData into this entity's
 * state.
 */
package com.drarezo.stickyredstone.block.entity;

import com.drarezo.stickyredstone.block.ChromaticDustBlock;
import com.drarezo.stickyredstone.registry.ModBlockEntities;
import com.drarezo.stickyredstone.signal.ChannelMask;
import com.drarezo.stickyredstone.signal.SignalChannel;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Stores direction/channel power. A corner block keeps one layer per occupied face. */
public final class ChromaticDustBlockEntity extends BlockEntity {
    /**
     * Cached once so loops don't allocate a fresh values() array; CHANNEL_COUNT follows its
     * length.
     */
    private static final SignalChannel[] CHANNELS = SignalChannel.values();
    private static final int FACE_COUNT = 6;
    private static final int CHANNEL_COUNT = CHANNELS.length;
    /**
     * Flat layout from index(): support.ordinal() * CHANNEL_COUNT + channel.ordinal(); with three
     * channels, face ordinal 2 and channel ordinal 1 land at 7. Each byte holds 0..15.
     */
    private byte[] facePower = new byte[FACE_COUNT * CHANNEL_COUNT];
    // Per-support channel mask. Zero means the face follows the block mask.
    private byte[] faceMasks = new byte[FACE_COUNT];
    // Direction-pair bit index: support.ordinal() * 6 + side.ordinal(). A set bit suppresses the bridge
    // from that support towards that side. Persisted with the block entity.
    private long suppressedBridges;
    // Supports flagged as manually placed corner faces.
    private byte manualCornerFaces;
    // Supports flagged as dot faces.
    private byte dotFaces;
    // Per-face layer waterproofing. Corner placements can mix normal and waterproof faces; old saves
    // without this field inherit the block variant.
    private byte waterproofFaces;

    /**
     * Seeds every occupied face with the block's own mask and, for a waterproof variant, its
     * waterproof bit; power starts at zero.
     */
    public ChromaticDustBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CHROMATIC_DUST.get(), pos, state);
        if (state.getBlock() instanceof ChromaticDustBlock dust) {
            for (Direction support : ChromaticDustBlock.occupiedSupports(state)) {
                faceMasks[support.ordinal()] = (byte) dust.mask().bits();
                if (dust.waterproof()) waterproofFaces |= faceBit(support);
            }
        }
    }

    /**
     * Block-wide strength is the maximum over occupied faces only, so bytes left on unoccupied
     * faces are never reported.
     */
    public int power(SignalChannel channel) {
        int strongest = 0;
        for (Direction support : ChromaticDustBlock.occupiedSupports(getBlockState()))
            strongest = Math.max(strongest, power(support, channel));
        return strongest;
    }
    public int power(Direction support, SignalChannel channel) {
        // A channel excluded by the face's effective mask reads 0 even if its byte is nonzero.
        if (!mask(support).contains(channel)) return 0;
        return Byte.toUnsignedInt(facePower[index(support, channel)]);
    }

    /**
     * Clamps before storing, so 20 stores 15 and -3 stores 0; returns false when the channel is
     * masked out or the value is already there.
     */
    public boolean setPower(Direction support, SignalChannel channel, int value) {
        if (!mask(support).contains(channel)) return false;
        int index = index(support, channel);
        byte next = (byte) Math.max(0, Math.min(15, value));
        if (facePower[index] == next) return false;
        facePower[index] = next;
        setChanged();
        return true;
    }

    /** Writes the same value to every occupied face. */
    public boolean setPower(SignalChannel channel, int value) {
        boolean changed = false;
        // The non-short-circuit |= makes every occupied face get written, not just the first one
        // that changes.
        for (Direction support : ChromaticDustBlock.occupiedSupports(getBlockState())) changed |= setPower(support, channel, value);
        return changed;
    }

    /**
     * Zeroes the face's power, clears all its flag bits and resets its mask to 0 so it falls back
     * to the block mask; suppressed bridges for the face are left as they are.
     */
    public boolean clearFace(Direction support) {
        boolean changed = false;
        for (SignalChannel channel : CHANNELS) {
            int index = index(support, channel);
            changed |= facePower[index] != 0;
            facePower[index] = 0;
        }
        byte bit = faceBit(support);
        changed |= (manualCornerFaces & bit) != 0;
        manualCornerFaces &= (byte) ~bit;
        changed |= (dotFaces & bit) != 0;
        dotFaces &= (byte) ~bit;
        changed |= (waterproofFaces & bit) != 0;
        waterproofFaces &= (byte) ~bit;
        changed |= faceMasks[support.ordinal()] != 0;
        faceMasks[support.ordinal()] = 0;
        if (changed) setChanged();
        return changed;
    }

    public boolean waterproofFace(Direction support) {
        return (waterproofFaces & faceBit(support)) != 0;
    }

    public boolean setWaterproofFace(Direction support, boolean waterproof) {
        byte bit = faceBit(support);
        // Sets or clears only this face's bit; the early return keeps unchanged calls from marking
        // the entity dirty.
        byte next = waterproof ? (byte) (waterproofFaces | bit) : (byte) (waterproofFaces & ~bit);
        if (next == waterproofFaces) return false;
        waterproofFaces = next;
        setChanged();
        return true;
    }

    public ChannelMask mask(Direction support) {
        // Only the low three bits count as a mask; zero means the face inherits the block's mask.
        int bits = Byte.toUnsignedInt(faceMasks[support.ordinal()]) & 7;
        return bits != 0 ? ChannelMask.byBits(bits) : mask(getBlockState());
    }

    /**
     * Passing a zero-bit mask makes the face follow the block mask again.
     */
    public boolean setMask(Direction support, ChannelMask mask) {
        byte next = (byte) mask.bits();
        if (faceMasks[support.ordinal()] == next) return false;
        faceMasks[support.ordinal()] = next;
        // Power is cleared for channels outside the new mask as given, not the effective mask
        // after fallback.
        for (SignalChannel channel : CHANNELS)
            if (!mask.contains(channel)) facePower[index(support, channel)] = 0;
        setChanged();
        return true;
    }

    public boolean manualCornerFace(Direction support) { return (manualCornerFaces & faceBit(support)) != 0; }
    public boolean setManualCornerFace(Direction support, boolean manual) {
        byte bit = faceBit(support);
        byte next = manual ? (byte) (manualCornerFaces | bit) : (byte) (manualCornerFaces & ~bit);
        if (next == manualCornerFaces) return false;
        manualCornerFaces = next;
        setChanged();
        return true;
    }

    public boolean dotFace(Direction support) { return (dotFaces & faceBit(support)) != 0; }
    public boolean setDotFace(Direction support, boolean dot) {
        byte bit = faceBit(support);
        byte next = dot ? (byte) (dotFaces | bit) : (byte) (dotFaces & ~bit);
        if (next == dotFaces) return false;
        dotFaces = next;
        setChanged();
        return true;
    }

    /**
     * The bit is read from the index described on suppressedBridges; with DOWN=0, UP=1, NORTH=2,
     * support UP towards NORTH is bit 8. Only 36 of the 64 bits are used.
     */
    public boolean bridgeSuppressed(Direction support, Direction direction) {
        return (suppressedBridges & bridgeBit(support, direction)) != 0L;
    }

    public boolean setBridgeSuppressed(Direction support, Direction direction, boolean suppressed) {
        long bit = bridgeBit(support, direction);
        long next = suppressed ? suppressedBridges | bit : suppressedBridges & ~bit;
        if (next == suppressedBridges) return false;
        suppressedBridges = next;
        setChanged();
        return true;
    }

    /**
     * Sets a channel's bit when that channel has power above 0 on any occupied face.
     */
    public int activeBits() {
        int bits = 0;
        for (SignalChannel channel : CHANNELS)
            if (power(channel) > 0) bits |= channel.bit();
        return bits;
    }

    /**
     * Only channels in this face's mask are checked, and only this face.
     */
    public int activeBits(Direction support) {
        int bits = 0;
        for (SignalChannel channel : mask(support).channels())
            if (power(support, channel) > 0) bits |= channel.bit();
        return bits;
    }

    /**
     * Strongest value over every channel and occupied face; used to drive appearance.
     */
    public int visualPower() {
        int strongest = 0;
        for (SignalChannel channel : CHANNELS)
            strongest = Math.max(strongest, power(channel));
        return strongest;
    }

    public int visualPower(Direction support) {
        int strongest = 0;
        for (SignalChannel channel : mask(support).channels())
            strongest = Math.max(strongest, power(support, channel));
        return strongest;
    }

    /**
     * Result order follows target.channels(), and each entry is the block-wide maximum for that
     * channel, so per-face differences are flattened.
     */
    public byte[] copyPowerFor(ChannelMask target) {
        byte[] result = new byte[target.channels().length];
        for (int i = 0; i < target.channels().length; i++) result[i] = (byte) power(target.channels()[i]);
        return result;
    }

    /**
     * Inverse of copyPowerFor: values[i] goes to the i-th channel of the block mask on every
     * occupied face. Extra values are ignored, missing ones leave zero, and values are stored
     * without clamping or per-face mask checks.
     */
    public void replacePower(byte[] values) {
        Arrays.fill(facePower, (byte) 0);
        SignalChannel[] channels = mask(getBlockState()).channels();
        for (Direction support : ChromaticDustBlock.occupiedSupports(getBlockState())) {
            for (int i = 0; i < Math.min(channels.length, values.length); i++)
                facePower[index(support, channels[i])] = values[i];
        }
        setChanged();
    }

    /** Replaces all per-face state with the given mounted traces; every copied face is flagged manual. */
    public void copyFromMountedTraces(MountedTraceData traces) {
        // Everything, bridges included, is reset first so no face outside the traces keeps stale
        // state.
        Arrays.fill(facePower, (byte) 0);
        Arrays.fill(faceMasks, (byte) 0);
        suppressedBridges = 0L;
        manualCornerFaces = 0;
        dotFaces = 0;
        waterproofFaces = 0;
        for (Direction support : Direction.values()) {
            if (!traces.contains(support)) continue;
            byte bit = faceBit(support);
            faceMasks[support.ordinal()] = (byte) traces.mask(support).bits();
            // Every copied face is flagged manual, whatever its origin.
            manualCornerFaces |= bit;
            if (traces.dotFace(support)) dotFaces |= bit;
            if (traces.waterproof(support)) waterproofFaces |= bit;
            // Only channels in the trace face's mask are copied; the rest stay at the zero set
            // above.
            for (SignalChannel channel : traces.mask(support).channels())
                facePower[index(support, channel)] = (byte) traces.power(support, channel);
        }
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Arrays are always written; the long and DotFaces are skipped when zero because a missing
        // key reads back as 0.
        tag.putByteArray("FacePower", facePower);
        tag.putByteArray("FaceMasks", faceMasks);
        if (suppressedBridges != 0L) tag.putLong("SuppressedBridges", suppressedBridges);
        // Always written, even when 0, because a missing ManualCornerFaces or WaterproofFaces key
        // triggers the older-save fallbacks in loadAdditional.
        tag.putByte("ManualCornerFaces", manualCornerFaces);
        if (dotFaces != 0) tag.putByte("DotFaces", dotFaces);
        tag.putByte("WaterproofFaces", waterproofFaces);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Fresh arrays mean a shorter saved array leaves trailing entries at zero instead of
        // keeping old values.
        facePower = new byte[FACE_COUNT * CHANNEL_COUNT];
        faceMasks = new byte[FACE_COUNT];
        suppressedBridges = tag.getLong("SuppressedBridges");
        manualCornerFaces = tag.getByte("ManualCornerFaces");
        dotFaces = tag.getByte("DotFaces");
        // Without the key, waterproofing comes from the block variant for every occupied face.
        if (tag.contains("WaterproofFaces")) waterproofFaces = tag.getByte("WaterproofFaces");
        else if (getBlockState().getBlock() instanceof ChromaticDustBlock dust && dust.waterproof())
            for (Direction support : ChromaticDustBlock.occupiedSupports(getBlockState())) waterproofFaces |= faceBit(support);
        // Saves without the manual flag: every occupied face except the primary one counts as manual.
        if (!tag.contains("ManualCornerFaces") && ChromaticDustBlock.occupiedFaceCount(getBlockState()) > 1) {
            // The primary support stays non-manual; every other occupied face is flagged.
            Direction first = getBlockState().getValue(ChromaticDustBlock.SUPPORTS).primary();
            for (Direction support : ChromaticDustBlock.occupiedSupports(getBlockState()))
                if (support != first) manualCornerFaces |= faceBit(support);
        }
        // Saved masks are copied up to six entries; without them each occupied face gets the block
        // mask.
        byte[] savedMasks = tag.getByteArray("FaceMasks");
        if (savedMasks.length > 0)
            System.arraycopy(savedMasks, 0, faceMasks, 0, Math.min(faceMasks.length, savedMasks.length));
        else {
            byte legacyMask = (byte) mask(getBlockState()).bits();
            for (Direction support : ChromaticDustBlock.occupiedSupports(getBlockState())) faceMasks[support.ordinal()] = legacyMask;
        }
        byte[] saved = tag.getByteArray("FacePower");
        // FacePower wins when present; the older flat Power array is only read when it is absent.
        if (saved.length > 0) {
            System.arraycopy(saved, 0, facePower, 0, Math.min(facePower.length, saved.length));
            return;
        }
        // Older saves hold one value per channel of the block mask, applied to every occupied face
        // the same way replacePower does.
        byte[] legacy = tag.getByteArray("Power");
        SignalChannel[] channels = mask(getBlockState()).channels();
        for (Direction support : ChromaticDustBlock.occupiedSupports(getBlockState()))
            for (int i = 0; i < Math.min(channels.length, legacy.length); i++)
                facePower[index(support, channels[i])] = legacy[i];
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only on the server: schedules this block's tick one game tick later unless one is
        // already pending, so its logic runs after loading without stacking ticks.
        if (level instanceof ServerLevel serverLevel) {
            BlockState state = getBlockState();
            if (!serverLevel.getBlockTicks().hasScheduledTick(worldPosition, state.getBlock()))
                serverLevel.scheduleTick(worldPosition, state.getBlock(), 1);
        }
    }

    /**
     * Clients receive the full saved data, so they see the same fields the server persists.
     */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }

    /**
     * Client side: reloads through loadAdditional, then refreshes model data and forces an
     * immediate re-render; a packet without a tag is ignored.
     */
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
        CompoundTag tag = packet.getTag();
        if (tag == null) return;
        loadAdditional(tag, registries);
        requestModelDataUpdate();
        if (level != null) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_IMMEDIATE);
        }
    }

    /**
     * Callers rely on the state holding a ChromaticDustBlock; the cast fails for any other block.
     */
    private static ChannelMask mask(BlockState state) {
        return ((ChromaticDustBlock) state.getBlock()).mask();
    }

    private static int index(Direction support, SignalChannel channel) {
        return support.ordinal() * CHANNEL_COUNT + channel.ordinal();
    }
    /**
     * support.ordinal() * 6 + side.ordinal() gives 0..35, which fits in the long.
     */
    private static long bridgeBit(Direction support, Direction direction) {
        return 1L << (support.ordinal() * FACE_COUNT + direction.ordinal());
    }

    /**
     * Ordinals 0..5 give bits up to 32, which still fit in a byte.
     */
    private static byte faceBit(Direction support) {
        return (byte) (1 << support.ordinal());
    }
}
