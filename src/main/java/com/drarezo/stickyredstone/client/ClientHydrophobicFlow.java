package com.drarezo.stickyredstone.client;

import com.drarezo.stickyredstone.block.HydrophobicFlowCache;
import com.drarezo.stickyredstone.network.HydrophobicFlowSyncPacket;

import net.minecraft.client.Minecraft;

public final class ClientHydrophobicFlow {
    private ClientHydrophobicFlow() {
    }

    public static void accept(HydrophobicFlowSyncPacket packet) {
        // Actions: 0 = put, 1 = remove, 2 = clear chunk, 3 = clear all.
        switch (packet.action()) {
            case 0 -> HydrophobicFlowCache.put(packet.dimension(), packet.pos(), packet.flow());
            case 1 -> HydrophobicFlowCache.remove(packet.dimension(), packet.pos());
            case 2 -> HydrophobicFlowCache.clearChunk(packet.dimension(), packet.chunk());
            case 3 -> HydrophobicFlowCache.clearAll();
            default -> throw new IllegalArgumentException("Unknown hydrophobic flow sync action");
        }
        var minecraft = Minecraft.getInstance();
        if (packet.action() <= 1
                && minecraft.level != null
                && minecraft.level.dimension().location().equals(packet.dimension())) {
            minecraft.levelRenderer.setBlocksDirty(
                    packet.pos().getX() - 1, packet.pos().getY() - 1, packet.pos().getZ() - 1,
                    packet.pos().getX() + 1, packet.pos().getY() + 1, packet.pos().getZ() + 1);
        }
    }
}
