// Stand-in for net.neoforged.neoforge.network.PacketDistributor (NeoForge 21.1): plain, only what the mod uses.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.sendToServer(payload);
        for (CustomPacketPayload extra : payloads) NetworkRegistry.sendToServer(extra);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.sendToClient(player, payload);
        for (CustomPacketPayload extra : payloads) NetworkRegistry.sendToClient(player, extra);
    }

    // Every player in the level counts as tracking its loaded chunks.
    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunkPos, CustomPacketPayload payload,
            CustomPacketPayload... payloads) {
        // chunkPos goes unread here, whereas NeoForge sends only to the players its chunk map
        // lists as tracking that chunk.
        for (ServerPlayer player : level.players()) sendToPlayer(player, payload, payloads);
    }
}
