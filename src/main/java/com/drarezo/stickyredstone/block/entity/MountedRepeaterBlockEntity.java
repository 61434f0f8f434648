/*
 * Holds only a MountedTraceData for a wall or ceiling repeater's dust traces, since vanilla
 * repeaters carry their own state in the block state alone. The traces are saved under
 * MountedTraces, and chromaticRedstone$sync sends the full saved tag to clients.
 */
package com.drarezo.stickyredstone.block.entity;

import com.drarezo.stickyredstone.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Keeps the dust traces mounted on the free faces of a wall or ceiling repeater. */
public final class MountedRepeaterBlockEntity extends BlockEntity implements MountedTraceCarrier {
    private final MountedTraceData traces = new MountedTraceData();

    /**
     * Plain BlockEntity takes its type as an argument, so MOUNTED_REPEATER goes straight to super
     * with no accessor swap.
     */
    public MountedRepeaterBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MOUNTED_REPEATER.get(), pos, state);
    }

    @Override
    public MountedTraceData chromaticRedstone$traces() {
        return traces;
    }

    @Override
    public void chromaticRedstone$sync() {
        setChanged();
        requestModelDataUpdate();
        if (level != null) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("MountedTraces", traces.save());
    }

    /**
     * A tag without MountedTraces leaves the current traces untouched instead of clearing them.
     */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("MountedTraces")) traces.load(tag.getCompound("MountedTraces"));
    }

    /**
     * The update tag is the full saved data without id and position, so each client update carries
     * the whole trace set.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
}
