/*
 * Receives filter sync packets on the client and answers filter mask lookups for block tinting.
 * accept stores the packet in SyncedFilterCache and then marks the blocks around its position for
 * redraw, which makes the color handlers query mask again. mask turns a tint index into a filter
 * endpoint and reads that endpoint's bits for the current dimension.
 */
package com.drarezo.stickyredstone.client;

import com.drarezo.stickyredstone.filter.FilterEndpoint;
import com.drarezo.stickyredstone.filter.SyncedFilterCache;
import com.drarezo.stickyredstone.network.FilterSyncPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

public final class ClientFilterCache {
    private ClientFilterCache() {
    }

    public static void accept(FilterSyncPacket packet) {
        SyncedFilterCache.accept(packet);
        var minecraft = Minecraft.getInstance();
        // The cache is updated for every dimension, but a redraw is needed only when the packet
        // concerns the loaded one.
        if (minecraft.level != null
                && minecraft.level.dimension().location().equals(packet.dimension())) {
            // The box spans one block in every direction; for example, pos (5, 64, -3) marks (4,
            // 63, -4) through (6, 65, -2).
            minecraft.levelRenderer.setBlocksDirty(
                    packet.pos().getX() - 1, packet.pos().getY() - 1, packet.pos().getZ() - 1,
                    packet.pos().getX() + 1, packet.pos().getY() + 1, packet.pos().getZ() + 1);
        }
    }

    public static int mask(BlockPos pos, int tintIndex) {
        var minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            // With no loaded level, 0 is returned, which the tint handler treats as an empty
            // filter.
            return 0;
        }
        // Indices 10 to 13 map to input, output, left and right, matching the overlay range the
        // filtered component tint handler accepts.
        FilterEndpoint endpoint = switch (tintIndex) {
            case 10 -> FilterEndpoint.INPUT;
            case 11 -> FilterEndpoint.OUTPUT;
            case 12 -> FilterEndpoint.LEFT;
            case 13 -> FilterEndpoint.RIGHT;
            default -> null;
        };
        if (endpoint == null) {
            return 0;
        }
        return SyncedFilterCache.mask(minecraft.level.dimension().location(), pos, endpoint);
    }
}
