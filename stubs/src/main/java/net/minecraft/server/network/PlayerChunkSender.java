// Stand-in for net.minecraft.server.network.PlayerChunkSender (Minecraft 1.21.1, with NeoForge's hooks): a chunk sent
// to a player, or dropped from its view, and the ChunkWatchEvent that follows.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;

public class PlayerChunkSender {
    private PlayerChunkSender() {
    }

    // The chunk's blocks need no packet here: the client level reads the server's.
    public static void sendChunk(ServerPlayer player, ServerLevel level, LevelChunk chunk) {
        NeoForge.EVENT_BUS.post(new ChunkWatchEvent.Sent(player, chunk, chunk.getPos(), level));
    }

    public static void dropChunk(ServerPlayer player, ChunkPos pos) {
        NeoForge.EVENT_BUS.post(new ChunkWatchEvent.UnWatch(player, pos, player.serverLevel()));
    }
}
