/*
 * Names each of the 63 non-empty sets of block faces as one constant per 6-bit mask, with one bit
 * per Direction ordinal (DOWN 1, UP 2, NORTH 4, SOUTH 8, WEST 16, EAST 32). The serialized name
 * lets it serve as a block state value. with, without and transform do set arithmetic on the masks
 * and map back through byBits, so results are shared constants. There is no empty constant, so
 * removing the last face yields null instead.
 */
package com.drarezo.stickyredstone.block;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.function.UnaryOperator;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;

public enum TraceFaces implements StringRepresentable {
    DOWN(1, "down"),
    UP(2, "up"),
    DOWN_UP(3, "down_up"),
    NORTH(4, "north"),
    DOWN_NORTH(5, "down_north"),
    UP_NORTH(6, "up_north"),
    DOWN_UP_NORTH(7, "down_up_north"),
    SOUTH(8, "south"),
    DOWN_SOUTH(9, "down_south"),
    UP_SOUTH(10, "up_south"),
    DOWN_UP_SOUTH(11, "down_up_south"),
    NORTH_SOUTH(12, "north_south"),
    DOWN_NORTH_SOUTH(13, "down_north_south"),
    UP_NORTH_SOUTH(14, "up_north_south"),
    DOWN_UP_NORTH_SOUTH(15, "down_up_north_south"),
    WEST(16, "west"),
    DOWN_WEST(17, "down_west"),
    UP_WEST(18, "up_west"),
    DOWN_UP_WEST(19, "down_up_west"),
    NORTH_WEST(20, "north_west"),
    DOWN_NORTH_WEST(21, "down_north_west"),
    UP_NORTH_WEST(22, "up_north_west"),
    DOWN_UP_NORTH_WEST(23, "down_up_north_west"),
    SOUTH_WEST(24, "south_west"),
    DOWN_SOUTH_WEST(25, "down_south_west"),
    UP_SOUTH_WEST(26, "up_south_west"),
    DOWN_UP_SOUTH_WEST(27, "down_up_south_west"),
    NORTH_SOUTH_WEST(28, "north_south_west"),
    DOWN_NORTH_SOUTH_WEST(29, "down_north_south_west"),
    UP_NORTH_SOUTH_WEST(30, "up_north_south_west"),
    DOWN_UP_NORTH_SOUTH_WEST(31, "down_up_north_south_west"),
    EAST(32, "east"),
    DOWN_EAST(33, "down_east"),
    UP_EAST(34, "up_east"),
    DOWN_UP_EAST(35, "down_up_east"),
    NORTH_EAST(36, "north_east"),
    DOWN_NORTH_EAST(37, "down_north_east"),
    UP_NORTH_EAST(38, "up_north_east"),
    DOWN_UP_NORTH_EAST(39, "down_up_north_east"),
    SOUTH_EAST(40, "south_east"),
    DOWN_SOUTH_EAST(41, "down_south_east"),
    UP_SOUTH_EAST(42, "up_south_east"),
    DOWN_UP_SOUTH_EAST(43, "down_up_south_east"),
    NORTH_SOUTH_EAST(44, "north_south_east"),
    DOWN_NORTH_SOUTH_EAST(45, "down_north_south_east"),
    UP_NORTH_SOUTH_EAST(46, "up_north_south_east"),
    DOWN_UP_NORTH_SOUTH_EAST(47, "down_up_north_south_east"),
    WEST_EAST(48, "west_east"),
    DOWN_WEST_EAST(49, "down_west_east"),
    UP_WEST_EAST(50, "up_west_east"),
    DOWN_UP_WEST_EAST(51, "down_up_west_east"),
    NORTH_WEST_EAST(52, "north_west_east"),
    DOWN_NORTH_WEST_EAST(53, "down_north_west_east"),
    UP_NORTH_WEST_EAST(54, "up_north_west_east"),
    DOWN_UP_NORTH_WEST_EAST(55, "down_up_north_west_east"),
    SOUTH_WEST_EAST(56, "south_west_east"),
    DOWN_SOUTH_WEST_EAST(57, "down_south_west_east"),
    UP_SOUTH_WEST_EAST(58, "up_south_west_east"),
    DOWN_UP_SOUTH_WEST_EAST(59, "down_up_south_west_east"),
    NORTH_SOUTH_WEST_EAST(60, "north_south_west_east"),
    DOWN_NORTH_SOUTH_WEST_EAST(61, "down_north_south_west_east"),
    UP_NORTH_SOUTH_WEST_EAST(62, "up_north_south_west_east"),
    DOWN_UP_NORTH_SOUTH_WEST_EAST(63, "down_up_north_south_west_east");

    /**
     * Lookup by mask. Slot 0 stays null because there is no empty set, and the static block fills
     * every slot from 1 to 63.
     */
    private static final TraceFaces[] BY_BITS = new TraceFaces[64];

    static {
        for (TraceFaces value : values()) {
            BY_BITS[value.bits] = value;
        }
    }

    private final int bits;
    private final String name;
    private final Set<Direction> directions;
    private final Direction primary;

    TraceFaces(int bits, String name) {
        this.bits = bits;
        this.name = name;
        // Directions are decoded from the mask in ordinal order, and the first one found becomes
        // primary; for example, UP_NORTH (6 = 2 | 4) has primary UP.
        EnumSet<Direction> faces = EnumSet.noneOf(Direction.class);
        // Default used only if no bit matches, which cannot happen for masks 1 to 63.
        Direction first = Direction.DOWN;
        boolean foundFirst = false;
        for (Direction direction : Direction.values()) {
            if ((bits & bit(direction)) != 0) {
                faces.add(direction);
                if (!foundFirst) {
                    first = direction;
                    foundFirst = true;
                }
            }
        }
        // Read-only view so callers cannot alter a shared constant's face set.
        this.directions = Collections.unmodifiableSet(faces);
        this.primary = first;
    }

    public int bits() {
        return bits;
    }

    public boolean contains(Direction direction) {
        return (bits & bit(direction)) != 0;
    }

    public int count() {
        // Number of faces covered; for example, DOWN_UP_WEST (19 = 1 | 2 | 16) gives 3.
        return Integer.bitCount(bits);
    }

    public Direction primary() {
        return primary;
    }

    public Set<Direction> directions() {
        return directions;
    }

    public TraceFaces with(Direction direction) {
        // Never throws, since any union of valid masks stays within 1 to 63.
        return byBits(bits | bit(direction));
    }

    public TraceFaces without(Direction direction) {
        int remaining = bits & ~bit(direction);
        // Returns null when the last face is removed, as in DOWN.without(DOWN); removing a face
        // that is not present returns this same constant.
        return remaining == 0 ? null : byBits(remaining);
    }

    public TraceFaces transform(UnaryOperator<Direction> transform) {
        // Each contained face is mapped and its bit set. Faces mapped onto the same direction
        // merge, so the count can shrink; for example, DOWN_UP with every face sent to NORTH gives
        // NORTH.
        int transformed = 0;
        for (Direction direction : Direction.values()) {
            if (contains(direction)) {
                transformed |= bit(transform.apply(direction));
            }
        }
        return byBits(transformed);
    }

    public static TraceFaces of(Direction direction) {
        return byBits(bit(direction));
    }

    public static TraceFaces byBits(int bits) {
        // Rejects 0, negatives and anything from 64 up with IllegalArgumentException.
        if (bits <= 0 || bits >= BY_BITS.length || BY_BITS[bits] == null) {
            throw new IllegalArgumentException("Invalid trace face mask: " + bits);
        }
        return BY_BITS[bits];
    }

    @Override
    public String getSerializedName() {
        // Lower-case name used as the serialized value.
        return name;
    }

    private static int bit(Direction direction) {
        return 1 << direction.ordinal();
    }
}
