// Stand-in for net.neoforged.neoforge.event.level.ChunkWatchEvent (NeoForge 21.1): plain, only what the mod uses.
package net.neoforged.neoforge.event.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.Event;

public abstract class ChunkWatchEvent extends Event {
    private final ServerPlayer player;
    private final ChunkPos pos;
    private final ServerLevel level;

    protected ChunkWatchEvent(ServerPlayer player, ChunkPos pos, ServerLevel level) {
        this.player = player;
        this.pos = pos;
        this.level = level;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public ServerLevel getLevel() {
        return level;
    }

    // Posted once the chunk's data has been sent to the player.
    public static class Sent extends ChunkWatchEvent {
        /**
         * The chunk is stored, but unlike NeoForge's Sent, no getChunk exposes it, so listeners
         * see only the position and level.
         */
        private final LevelChunk chunk;

        public Sent(ServerPlayer player, LevelChunk chunk, ChunkPos pos, ServerLevel level) {
            super(player, pos, level);
            this.chunk = chunk;
        }
    }

    public static class UnWatch extends ChunkWatchEvent {
        public UnWatch(ServerPlayer player, ChunkPos pos, ServerLevel level) {
            super(player, pos, level);
        }
    }
}
