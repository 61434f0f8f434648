// Stand-in for net.minecraft.world.level.Level (Minecraft 1.21.1): a world of chunks with block updates and ticks.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.ticks.LevelTicks;

/**
 * Chunks live in an in-memory map filled only by getChunk; unlike vanilla, reads at unloaded
 * positions return air, empty fluid or null without loading a chunk.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    private static final Direction[] UPDATE_ORDER =
            {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    // Particles and sounds this level produced, in order (nothing draws or plays them here).
    public final List<Effect> effects = new ArrayList<>();
    protected final LevelTicks<Block> blockTicks = new LevelTicks<>();
    protected final LevelTicks<Fluid> fluidTicks = new LevelTicks<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    private final ResourceKey<Level> dimension;
    private final Long2ObjectMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
    private long subTickCount;

    public record Effect(Object type, double x, double y, double z) {
    }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    @Override
    public long nextSubTickCount() {
        return subTickCount++;
    }

    @Override
    public LevelTicks<Block> getBlockTicks() {
        return blockTicks;
    }

    @Override
    public LevelTicks<Fluid> getFluidTicks() {
        return fluidTicks;
    }

    /**
     * Fixed for every dimension, where vanilla reads both values from the dimension type.
     */
    public int getMinBuildHeight() {
        return -64;
    }

    public int getHeight() {
        return 384;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMinBuildHeight() + getHeight();
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.containsKey(ChunkPos.asLong(chunkX, chunkZ));
    }

    // Loads the chunk when it is not loaded yet: an empty one, which chunkLoaded may fill from saved data.
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(chunkX, chunkZ));
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
            chunks.put(ChunkPos.asLong(chunkX, chunkZ), chunk);
            chunkLoaded(chunk);
        }
        return chunk;
    }

    protected void chunkLoaded(LevelChunk chunk) {
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    private LevelChunk loadedChunkAt(BlockPos pos) {
        return isOutsideBuildHeight(pos) ? null : chunks.get(ChunkPos.asLong(pos));
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = loadedChunkAt(pos);
        // Out-of-height positions give plain air here; vanilla gives void air.
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        LevelChunk chunk = loadedChunkAt(pos);
        return chunk == null ? Fluids.EMPTY.defaultFluidState() : chunk.getFluidState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = loadedChunkAt(pos);
        return chunk == null ? null : chunk.getBlockEntity(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        if (!isOutsideBuildHeight(blockEntity.getBlockPos())) getChunkAt(blockEntity.getBlockPos()).addAndRegisterBlockEntity(blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        LevelChunk chunk = loadedChunkAt(pos);
        if (chunk != null) chunk.removeBlockEntity(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockState old = getChunkAt(pos).setBlockState(pos, state, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        if (old == null) return false;
        if (getBlockState(pos) == state) {
            if ((flags & Block.UPDATE_CLIENTS) != 0 && (!isClientSide || (flags & Block.UPDATE_INVISIBLE) == 0)) {
                // Sent whatever the chunk's status, and no lighting or point-of-interest update
                // follows, unlike a vanilla server.
                sendBlockUpdated(pos, old, state, flags);
            }
            if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
                blockUpdated(pos, old.getBlock());
                if (!isClientSide && state.hasAnalogOutputSignal()) updateNeighbourForOutputSignal(pos, state.getBlock());
            }
            if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
                int shapeFlags = flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS);
                old.updateIndirectNeighbourShapes(this, pos, shapeFlags, recursionLeft - 1);
                state.updateNeighbourShapes(this, pos, shapeFlags, recursionLeft - 1);
                state.updateIndirectNeighbourShapes(this, pos, shapeFlags, recursionLeft - 1);
            }
        }
        return true;
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity, int recursionLeft) {
        // No break effect or block-destroy game event is produced here, unlike vanilla.
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) {
            BlockEntity blockEntity = state.hasBlockEntity() ? getBlockEntity(pos) : null;
            Block.dropResources(state, this, pos, blockEntity, entity, ItemStack.EMPTY);
        }
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
    }

    public abstract void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags);

    @Override
    public void blockUpdated(BlockPos pos, Block block) {
        updateNeighborsAt(pos, block);
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        // Neighbours are told at once by direct recursion, while vanilla queues chained updates in
        // a neighbour updater, so long chains can run in another order.
        for (Direction direction : UPDATE_ORDER) neighborChanged(pos.relative(direction), block, pos);
    }

    public void updateNeighborsAtExceptFromFacing(BlockPos pos, Block block, Direction skip) {
        for (Direction direction : UPDATE_ORDER) {
            if (direction != skip) neighborChanged(pos.relative(direction), block, pos);
        }
    }

    public void neighborChanged(BlockPos pos, Block block, BlockPos fromPos) {
        neighborChanged(getBlockState(pos), pos, block, fromPos, false);
    }

    public void neighborChanged(BlockState state, BlockPos pos, Block block, BlockPos fromPos, boolean movedByPiston) {
        state.handleNeighborChanged(this, pos, block, fromPos, movedByPiston);
    }

    // Comparators read containers through one solid block, so they hear about output changes two blocks away.
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos neighbor = pos.relative(direction);
            if (!hasChunkAt(neighbor)) continue;
            BlockState state = getBlockState(neighbor);
            if (state.getBlock() instanceof ComparatorBlock) {
                neighborChanged(state, neighbor, block, pos, false);
            } else if (state.isRedstoneConductor(this, neighbor)) {
                neighbor = neighbor.relative(direction);
                state = getBlockState(neighbor);
                if (state.getBlock() instanceof ComparatorBlock) neighborChanged(state, neighbor, block, pos, false);
            }
        }
    }

    /**
     * Refuses only out-of-height positions; vanilla's base level allows all, and its server level
     * checks spawn protection and the world border.
     */
    public boolean mayInteract(Player player, BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }

    public boolean addFreshEntity(Entity entity) {
        // Always appends and succeeds; a vanilla server level refuses an entity whose UUID is
        // already present.
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(area) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        effects.add(new Effect(particle, x, y, z));
    }

    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Volume, pitch, source and player are ignored; a vanilla server sends the sound to nearby
        // players other than the one given.
        effects.add(new Effect(sound, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5));
    }
}
