/*
 * Holds dust traces mounted on the faces of another block: a six-bit set of occupied faces,
 * per-face channel masks, waterproof and dot bits, and per-face, per-channel power in one flat
 * array. maskBits and waterproof are block-wide summaries that add and remove recompute; maskBits
 * is the fallback when a face mask is zero. Power reads and writes require the face to be occupied
 * and the channel in that face's mask. Setters only return whether anything changed, so callers
 * must persist and sync themselves. load accepts tags without FaceMasks by giving each occupied
 * face the block-wide mask and waterproof flag.
 */
package com.drarezo.stickyredstone.block.entity;

import com.drarezo.stickyredstone.block.ChromaticDustBlock;
import com.drarezo.stickyredstone.block.TraceFaces;
import com.drarezo.stickyredstone.registry.ModBlocks;
import com.drarezo.stickyredstone.signal.ChannelMask;
import com.drarezo.stickyredstone.signal.SignalChannel;

import java.util.Arrays;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

/** Mutable, NBT-saved state for dust traces mounted on the faces of another block. */
public final class MountedTraceData {
    private static final Direction[] DIRECTIONS = Direction.values();
    private static final SignalChannel[] CHANNELS = SignalChannel.values();
    private static final int CHANNEL_COUNT = CHANNELS.length;
    private int faceBits;
    private int maskBits;
    private boolean waterproof;
    private final byte[] faceMasks = new byte[DIRECTIONS.length];
    private int waterproofFaceBits;
    private int dotFaceBits;
    private final byte[] power = new byte[DIRECTIONS.length * CHANNEL_COUNT];

    public boolean isEmpty() { return faceBits == 0; }
    public int faceBits() { return faceBits; }
    public int faceCount() { return Integer.bitCount(faceBits); }
    public boolean contains(Direction support) { return (faceBits & 1 << support.ordinal()) != 0; }
    /**
     * ORs the masks of occupied faces; with no faces it falls back to RED.
     */
    public ChannelMask mask() {
        int combined = 0;
        for (Direction support : DIRECTIONS) if (contains(support)) combined |= mask(support).bits();
        return ChannelMask.byBits(combined == 0 ? ChannelMask.RED.bits() : combined);
    }
    public ChannelMask mask(Direction support) {
        int bits = Byte.toUnsignedInt(faceMasks[support.ordinal()]) & 7;
        // Fallback chain: the face's own bits, then the block-wide maskBits, then RED.
        return ChannelMask.byBits(bits != 0 ? bits : maskBits == 0 ? ChannelMask.RED.bits() : maskBits);
    }
    /**
     * True if any face is waterproof or the block-wide flag from an older save is set.
     */
    public boolean waterproof() { return waterproofFaceBits != 0 || waterproof; }
    public boolean waterproof(Direction support) { return (waterproofFaceBits & 1 << support.ordinal()) != 0; }

    /**
     * A face is refused when it is the diode's support or already holds a trace.
     */
    public boolean canAdd(ChromaticDustBlock dust, Direction support, Direction diodeSupport) {
        return support != diodeSupport && !contains(support);
    }

    public boolean add(ChromaticDustBlock dust, Direction support, Direction diodeSupport) {
        if (!canAdd(dust, support, diodeSupport)) return false;
        faceMasks[support.ordinal()] = (byte) dust.mask().bits();
        if (dust.waterproof()) waterproofFaceBits |= 1 << support.ordinal();
        faceBits |= 1 << support.ordinal();
        // Recomputed after the face bit is set so the new face's mask is included.
        maskBits = mask().bits();
        waterproof = waterproofFaceBits != 0;
        return true;
    }

    public boolean remove(Direction support) {
        if (!contains(support)) return false;
        faceBits &= ~(1 << support.ordinal());
        dotFaceBits &= ~(1 << support.ordinal());
        faceMasks[support.ordinal()] = 0;
        waterproofFaceBits &= ~(1 << support.ordinal());
        clearFace(support);
        // When the last face goes, every summary resets so an empty carrier saves as blank.
        if (faceBits == 0) {
            maskBits = 0;
            waterproof = false;
            dotFaceBits = 0;
            waterproofFaceBits = 0;
        } else {
            maskBits = mask().bits();
            waterproof = waterproofFaceBits != 0;
        }
        return true;
    }

    public boolean dotFace(Direction support) { return (dotFaceBits & 1 << support.ordinal()) != 0; }

    public boolean setDotFace(Direction support, boolean dot) {
        // Dot flags only apply to occupied faces.
        if (!contains(support)) return false;
        int bit = 1 << support.ordinal();
        int next = dot ? dotFaceBits | bit : dotFaceBits & ~bit;
        if (next == dotFaceBits) return false;
        dotFaceBits = next;
        return true;
    }

    public int power(Direction support, SignalChannel channel) {
        // Unoccupied faces and masked-out channels read 0 even if their bytes are nonzero.
        return contains(support) && mask(support).contains(channel) ? Byte.toUnsignedInt(power[index(support, channel)]) : 0;
    }

    public boolean setPower(Direction support, SignalChannel channel, int value) {
        if (!contains(support) || !mask(support).contains(channel)) return false;
        int index = index(support, channel);
        // Clamped to 0..15, so 20 stores 15.
        byte next = (byte) Math.max(0, Math.min(15, value));
        if (power[index] == next) return false;
        power[index] = next;
        return true;
    }

    public int visualPower(Direction support) {
        int strongest = 0;
        for (SignalChannel channel : mask(support).channels()) strongest = Math.max(strongest, power(support, channel));
        return strongest;
    }

    public ChromaticDustBlock block() { return ModBlocks.mountedDustFor(mask(), waterproof()); }
    public ChromaticDustBlock block(Direction support) { return ModBlocks.mountedDustFor(mask(support), waterproof(support)); }
    /**
     * Returns null when no face is occupied.
     */
    public TraceFaces faces() { return faceBits == 0 ? null : TraceFaces.byBits(faceBits); }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Faces", faceBits);
        tag.putInt("Mask", maskBits);
        tag.putBoolean("Waterproof", waterproof);
        tag.putByteArray("FaceMasks", faceMasks);
        tag.putInt("WaterproofFaces", waterproofFaceBits);
        if (dotFaceBits != 0) tag.putInt("DotFaces", dotFaceBits);
        tag.putByteArray("Power", power);
        return tag;
    }

    public void load(CompoundTag tag) {
        // Only six face bits and three mask bits are kept, whatever the tag holds.
        faceBits = tag.getInt("Faces") & 0x3f;
        maskBits = tag.getInt("Mask") & 7;
        waterproof = tag.getBoolean("Waterproof");
        waterproofFaceBits = 0;
        Arrays.fill(faceMasks, (byte) 0);
        byte[] savedMasks = tag.getByteArray("FaceMasks");
        if (savedMasks.length > 0) {
            System.arraycopy(savedMasks, 0, faceMasks, 0, Math.min(faceMasks.length, savedMasks.length));
            // Waterproof face bits are limited to occupied faces.
            waterproofFaceBits = tag.getInt("WaterproofFaces") & faceBits;
        } else {
            for (Direction support : DIRECTIONS) if (contains(support)) {
                faceMasks[support.ordinal()] = (byte) (maskBits == 0 ? ChannelMask.RED.bits() : maskBits);
                if (waterproof) waterproofFaceBits |= 1 << support.ordinal();
            }
        }
        dotFaceBits = tag.getInt("DotFaces") & faceBits;
        Arrays.fill(power, (byte) 0);
        byte[] saved = tag.getByteArray("Power");
        // A shorter or absent array leaves the remaining power entries at zero.
        System.arraycopy(saved, 0, power, 0, Math.min(power.length, saved.length));
        // Summaries are zeroed for an empty carrier, matching remove.
        if (faceBits == 0) { maskBits = 0; waterproof = false; dotFaceBits = 0; waterproofFaceBits = 0; }
    }

    private void clearFace(Direction support) {
        for (SignalChannel channel : CHANNELS) power[index(support, channel)] = 0;
    }
    private static int index(Direction support, SignalChannel channel) {
        return support.ordinal() * CHANNEL_COUNT + channel.ordinal();
    }
}
