// Stand-in for net.minecraft.server.level.ServerLevel (Minecraft 1.21.1): the server's level with ticks and saved data.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Map<String, CompoundTag> dataFiles) {
        super(dimension, false);
        this.chunkSource = new ServerChunkCache(this, dataFiles);
        this.dataStorage = new DimensionDataStorage(dataFiles, server.registryAccess());
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    protected void chunkLoaded(LevelChunk chunk) {
        chunkSource.load(chunk);
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player) players.add(player);
        }
        return players;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        chunkSource.blockChanged(pos);
    }

    /**
     * Only records the particle's position for the level here, ignoring count, spread and speed,
     * and returns the number of every player in the level; Minecraft's ServerLevel sends a
     * particle packet to each player within range and counts only those players.
     */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        effects.add(new Effect(particle, x, y, z));
        return players().size();
    }

    // One game tick: time, then due block ticks, then due fluid ticks, then entities.
    public void tick() {
        gameTime++;
        blockTicks.tick(gameTime, 65536, this::tickBlock);
        fluidTicks.tick(gameTime, 65536, this::tickFluid);
        for (Entity entity : new ArrayList<>(entities)) entity.tick();
    }

    private void tickBlock(BlockPos pos, Block block) {
        BlockState state = getBlockState(pos);
        if (state.is(block)) state.tick(this, pos, random);
    }

    private void tickFluid(BlockPos pos, Fluid fluid) {
        FluidState state = getFluidState(pos);
        if (state.is(fluid)) state.tick(this, pos);
    }
}
