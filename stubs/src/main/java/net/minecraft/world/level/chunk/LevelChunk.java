// Stand-in for net.minecraft.world.level.chunk.LevelChunk (Minecraft 1.21.1): a loaded chunk with block entities.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class LevelChunk extends ChunkAccess {
    final Level level;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level.getMinBuildHeight(), level.getHeight());
        this.level = level;
    }

    private LevelChunkSection sectionAt(int y) {
        int index = getSectionIndex(y);
        return index >= 0 && index < sections.length ? sections[index] : null;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        LevelChunkSection section = sectionAt(pos.getY());
        return section == null || section.hasOnlyAir()
                ? Blocks.AIR.defaultBlockState()
                : section.getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getFluidState(pos.getX(), pos.getY(), pos.getZ());
    }

    public FluidState getFluidState(int x, int y, int z) {
        LevelChunkSection section = sectionAt(y);
        return section == null || section.hasOnlyAir()
                ? Fluids.EMPTY.defaultFluidState()
                : section.getFluidState(x & 15, y & 15, z & 15);
    }

    /**
     * Unlike vanilla, no heightmap, light or unsaved flag is updated; only the section, the
     * removal and placement hooks and the block entity change.
     */
    @Override
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean moved) {
        LevelChunkSection section = sectionAt(pos.getY());
        if (section == null || section.hasOnlyAir() && state.isAir()) return null;
        int x = pos.getX() & 15, y = pos.getY() & 15, z = pos.getZ() & 15;
        BlockState old = section.setBlockState(x, y, z, state);
        if (old == state) return null;
        Block block = state.getBlock();
        if (!level.isClientSide) {
            old.onRemove(level, pos, state, moved);
        } else if (!old.is(block) && old.hasBlockEntity()) {
            removeBlockEntity(pos);
        }
        if (!section.getBlockState(x, y, z).is(block)) return null;
        if (!level.isClientSide) state.onPlace(level, pos, old, moved);
        if (state.hasBlockEntity()) {
            BlockEntity blockEntity = blockEntities.get(pos);
            if (blockEntity != null && blockEntity.getType().isValid(state)) {
                blockEntity.setBlockState(state);
            } else {
                if (blockEntity != null) removeBlockEntity(pos);
                createBlockEntity(pos, state);
            }
        }
        return old;
    }

    // As vanilla's IMMEDIATE lookup (Level.getBlockEntity's): a block entity that the state has but the chunk lacks
    // yet (as in the state's onPlace) is made at once.
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity blockEntity = blockEntities.get(pos);
        BlockState state = getBlockState(pos);
        return blockEntity != null || !state.hasBlockEntity() ? blockEntity : createBlockEntity(pos, state);
    }

    private BlockEntity createBlockEntity(BlockPos pos, BlockState state) {
        BlockEntity blockEntity = ((EntityBlock) state.getBlock()).newBlockEntity(pos.immutable(), state);
        if (blockEntity != null) addAndRegisterBlockEntity(blockEntity);
        return blockEntity;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) return;
        blockEntity.setLevel(level);
        blockEntity.clearRemoved();
        BlockEntity previous = blockEntities.put(pos.immutable(), blockEntity);
        if (previous != null && previous != blockEntity) previous.setRemoved();
    }

    /**
     * Vanilla also sets up the block entity's ticker and game-event listener when the chunk is in
     * its level; here it is only stored.
     */
    public void addAndRegisterBlockEntity(BlockEntity blockEntity) {
        setBlockEntity(blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) removed.setRemoved();
    }
}
