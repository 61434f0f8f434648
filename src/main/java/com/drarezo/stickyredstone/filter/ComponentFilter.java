/*
 * Immutable channel filter for one component: one 8-bit channel mask per endpoint, the id of the
 * block it was made for, and an optional owner UUID. A mask of zero means that endpoint is
 * unfiltered.
 */
package com.drarezo.stickyredstone.filter;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public record ComponentFilter(byte inputMask, byte outputMask, byte leftMask, byte rightMask, String blockId,
        @Nullable UUID owner) {
    /**
     * Int masks are cast to byte, so only the low eight bits are kept (0x1FF becomes 0xFF), and
     * the side masks start at zero.
     */
    public ComponentFilter(int inputMask, int outputMask, String blockId) {
        this((byte) inputMask, (byte) outputMask, (byte) 0, (byte) 0, blockId, null);
    }
    public ComponentFilter(int inputMask, int outputMask, String blockId, @Nullable UUID owner) {
        this((byte) inputMask, (byte) outputMask, (byte) 0, (byte) 0, blockId, owner);
    }

    /**
     * Widens the signed byte back to 0–255; a stored byte of -1 yields 255.
     */
    public int mask(FilterEndpoint endpoint) {
        byte selected = switch (endpoint) {
            case INPUT -> inputMask;
            case OUTPUT -> outputMask;
            case LEFT -> leftMask;
            case RIGHT -> rightMask;
        };
        return Byte.toUnsignedInt(selected);
    }

    /**
     * Returns a copy with one mask replaced. The owner is always set to the editor, so each edit
     * transfers ownership to whoever made it.
     */
    public ComponentFilter with(FilterEndpoint endpoint, int mask, UUID editor) {
        byte value = (byte) mask;
        return switch (endpoint) {
            case INPUT -> new ComponentFilter(value, outputMask, leftMask, rightMask, blockId, editor);
            case OUTPUT -> new ComponentFilter(inputMask, value, leftMask, rightMask, blockId, editor);
            case LEFT -> new ComponentFilter(inputMask, outputMask, value, rightMask, blockId, editor);
            case RIGHT -> new ComponentFilter(inputMask, outputMask, leftMask, value, blockId, editor);
        };
    }

    /**
     * Only the masks count here; the block id and owner are ignored.
     */
    public boolean isEmpty() {
        return inputMask == 0 && outputMask == 0 && leftMask == 0 && rightMask == 0;
    }
    @Nullable @Override public UUID owner() { return owner; }
}
