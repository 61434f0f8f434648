/*
 * Applies hydrophobic flow sync packets to the client's HydrophobicFlowCache and redraws the
 * affected blocks. Each packet carries one action: store or remove the flow at a position, clear
 * one chunk, or clear everything. After the cache is updated, actions at or below REMOVE in
 * numeric order redraw a one-block box around the packet's position, but only when that position
 * lies in the loaded dimension.
 */
package com.drarezo.stickyredstone.client;

import com.drarezo.stickyredstone.block.HydrophobicFlowCache;
import com.drarezo.stickyredstone.network.HydrophobicFlowSyncPacket;

import net.minecraft.client.Minecraft;

public final class ClientHydrophobicFlow {
    private ClientHydrophobicFlow() {
    }

    public static void accept(HydrophobicFlowSyncPacket packet) {
        switch (packet.action()) {
            case HydrophobicFlowSyncPacket.UPSERT -> HydrophobicFlowCache.put(packet.dimension(), packet.pos(), packet.flow());
            case HydrophobicFlowSyncPacket.REMOVE -> HydrophobicFlowCache.remove(packet.dimension(), packet.pos());
            case HydrophobicFlowSyncPacket.CLEAR_CHUNK -> HydrophobicFlowCache.clearChunk(packet.dimension(), packet.chunk());
            case HydrophobicFlowSyncPacket.CLEAR_ALL -> HydrophobicFlowCache.clearAll();
            // An unknown action throws before any redraw, leaving the cache unchanged.
            default -> throw new IllegalArgumentException("Unknown hydrophobic flow sync action");
        }
        var minecraft = Minecraft.getInstance();
        // This comparison depends on the numeric order of the action constants: only codes at or
        // below REMOVE trigger a redraw around the packet's position.
        if (packet.action() <= HydrophobicFlowSyncPacket.REMOVE
                && minecraft.level != null
                && minecraft.level.dimension().location().equals(packet.dimension())) {
            minecraft.levelRenderer.setBlocksDirty(
                    packet.pos().getX() - 1, packet.pos().getY() - 1, packet.pos().getZ() - 1,
                    packet.pos().getX() + 1, packet.pos().getY() + 1, packet.pos().getZ() + 1);
        }
    }
}
