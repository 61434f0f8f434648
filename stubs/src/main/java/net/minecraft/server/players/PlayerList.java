// Stand-in for net.minecraft.server.players.PlayerList (Minecraft 1.21.1, with NeoForge's hooks): players joining the
// server (PlayerLoggedInEvent, then the chunks around them are loaded and sent) and leaving it (those chunks dropped).
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.PlayerChunkSender;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    public static final int VIEW_DISTANCE = 2;
    private final List<ServerPlayer> players = new ArrayList<>();

    public void placeNewPlayer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        players.add(player);
        if (!level.players().contains(player)) level.addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        for (ChunkPos pos : chunksInView(player)) PlayerChunkSender.sendChunk(player, level, level.getChunk(pos.x, pos.z));
    }

    public void remove(ServerPlayer player) {
        for (ChunkPos pos : chunksInView(player)) PlayerChunkSender.dropChunk(player, pos);
        player.serverLevel().removeEntity(player);
        players.remove(player);
    }

    private static List<ChunkPos> chunksInView(ServerPlayer player) {
        // Vanilla loads or generates every chunk in view; here the saved ones load and empty ones are not made.
        ServerLevel level = player.serverLevel();
        List<ChunkPos> chunks = new ArrayList<>();
        int x = (int) Math.floor(player.getX()) >> 4, z = (int) Math.floor(player.getZ()) >> 4;
        for (int dx = -VIEW_DISTANCE; dx <= VIEW_DISTANCE; dx++) {
            for (int dz = -VIEW_DISTANCE; dz <= VIEW_DISTANCE; dz++) {
                ChunkPos pos = new ChunkPos(x + dx, z + dz);
                if (level.hasChunk(pos.x, pos.z) || level.getChunkSource().isSaved(pos)) chunks.add(pos);
            }
        }
        return chunks;
    }
}
