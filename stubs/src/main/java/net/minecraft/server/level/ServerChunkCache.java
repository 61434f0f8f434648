// Stand-in for net.minecraft.server.level.ServerChunkCache (Minecraft 1.21.1): tracks blocks to resend to watchers.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;
    private final Set<BlockPos> changedBlocks = new LinkedHashSet<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return level.getChunk(chunkX, chunkZ);
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return level.hasChunk(chunkX, chunkZ);
    }

    public void blockChanged(BlockPos pos) {
        changedBlocks.add(pos.immutable());
    }

    // Positions changed since the last call, in order; the caller sends them to the players watching.
    public Set<BlockPos> takeChangedBlocks() {
        Set<BlockPos> taken = new LinkedHashSet<>(changedBlocks);
        changedBlocks.clear();
        return taken;
    }
}
