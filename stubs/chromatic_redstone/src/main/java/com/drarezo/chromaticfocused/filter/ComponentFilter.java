// Stand-in for the chromatic_redstone mod's ComponentFilter: the channels each endpoint of one component selects.
package com.drarezo.chromaticfocused.filter;

import java.util.UUID;

public record ComponentFilter(byte inputMask, byte outputMask, byte leftMask, byte rightMask, String blockId, UUID owner) {
    public int mask(FilterEndpoint endpoint) {
        return Byte.toUnsignedInt(switch (endpoint) {
            case INPUT -> inputMask;
            case OUTPUT -> outputMask;
            case LEFT -> leftMask;
            case RIGHT -> rightMask;
        });
    }
}
