// Stand-in for net.minecraft.server.MinecraftServer (Minecraft 1.21.1): the server owning the levels.
package net.minecraft.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final RegistryAccess registryAccess = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    private final PlayerList playerList = new PlayerList();
    private int tickCount;

    // Each level keeps its saved data and chunks in the given map of files (name -> tag); pass the same maps to reload.
    public MinecraftServer(Map<ResourceKey<Level>, Map<String, CompoundTag>> savedData) {
        // Only the overworld is created; vanilla also creates a level for every other dimension.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD,
                savedData.computeIfAbsent(Level.OVERWORLD, key -> new HashMap<>())));
    }

    public MinecraftServer() {
        this(new HashMap<>());
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public int getTickCount() {
        return tickCount;
    }

    public void tickServer() {
        tickCount++;
        // Each tick here only counts and ticks levels; vanilla also runs queued tasks, players,
        // connections and autosaves.
        for (ServerLevel level : getAllLevels()) level.tick();
    }

    public void saveAllChunks() {
        for (ServerLevel level : getAllLevels()) {
            level.getChunkSource().save();
            level.getDataStorage().save();
        }
    }
}
