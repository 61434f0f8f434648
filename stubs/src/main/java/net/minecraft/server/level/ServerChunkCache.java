// Stand-in for net.minecraft.server.level.ServerChunkCache (Minecraft 1.21.1, with NeoForge's hooks): loads the level's
// chunks from their saved tags (ChunkEvent.Load follows) and saves them back.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.storage.ChunkSerializer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

public class ServerChunkCache {
    private final ServerLevel level;
    // The level's files (see MinecraftServer); each saved chunk under "chunks/<x>,<z>".
    private final Map<String, CompoundTag> files;
    private final List<LevelChunk> loaded = new ArrayList<>();
    // The client levels that view this level (see ClientLevel).
    private final List<ClientLevel> viewers = new ArrayList<>();

    public ServerChunkCache(ServerLevel level, Map<String, CompoundTag> files) {
        this.level = level;
        this.files = files;
    }

    // A chunk the level has just loaded, empty: read from its saved tag if it has one, else new.
    void load(LevelChunk chunk) {
        CompoundTag saved = files.get(fileName(chunk.getPos()));
        if (saved != null) ChunkSerializer.read(level, chunk, saved);
        loaded.add(chunk);
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, level));
    }

    public boolean isSaved(ChunkPos pos) {
        return files.containsKey(fileName(pos));
    }

    public void save() {
        for (LevelChunk chunk : loaded) files.put(fileName(chunk.getPos()), ChunkSerializer.write(level, chunk));
    }

    private static String fileName(ChunkPos pos) {
        return "chunks/" + pos.x + "," + pos.z;
    }

    public void addViewer(ClientLevel viewer) {
        viewers.add(viewer);
    }

    // The client levels read the server's blocks (see PlayerChunkSender); a block entity's update packet is sent.
    public void blockChanged(BlockPos pos) {
        for (ClientLevel viewer : viewers) viewer.blockChanged(pos);
    }
}
