// Stand-in for Create's RedstoneLinkBlockEntity: holds the link, the signal it transmits and the one it receives.
package com.simibubi.create.content.redstone.link;

import com.simibubi.create.Create;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class RedstoneLinkBlockEntity extends BlockEntity {
    final LinkBehaviour link = new LinkBehaviour(this);
    private int transmittedSignal;
    private int receivedSignal;

    public RedstoneLinkBlockEntity(BlockPos pos, BlockState state) {
        super(Create.REDSTONE_LINK_ENTITY.get(), pos, state);
    }

    public int getSignal() {
        return transmittedSignal;
    }

    public int getReceivedSignal() {
        return receivedSignal;
    }

    public void transmit(int strength) {
        transmittedSignal = strength;
        link.notifySignalChange();
    }

    // The block shows a new strength on its next tick.
    public void setSignal(int power) {
        if (power != receivedSignal && level != null) level.scheduleTick(worldPosition, getBlockState().getBlock(), 1);
        receivedSignal = power;
    }

    // The block was broken.
    public void remove() {
        link.unload();
    }
}
