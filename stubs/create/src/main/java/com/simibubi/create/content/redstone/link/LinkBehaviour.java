// Stand-in for Create's LinkBehaviour: a link's frequency (two items), its place in the network, and its signal.
package com.simibubi.create.content.redstone.link;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class LinkBehaviour implements IRedstoneLinkable {
    public final RedstoneLinkBlockEntity blockEntity;
    private Item first = Items.AIR;
    private Item second = Items.AIR;
    private boolean loaded;

    public LinkBehaviour(RedstoneLinkBlockEntity blockEntity) {
        this.blockEntity = blockEntity;
    }

    public void initialize() {
        loaded = true;
        RedstoneLinkNetworkHandler.add(this);
    }

    public void setFrequency(boolean first, ItemStack stack) {
        RedstoneLinkNetworkHandler.remove(this);
        if (first) this.first = stack.getItem();
        else second = stack.getItem();
        blockEntity.setChanged();
        if (loaded) RedstoneLinkNetworkHandler.add(this);
    }

    public void unload() {
        loaded = false;
        RedstoneLinkNetworkHandler.remove(this);
    }

    public void notifySignalChange() {
        RedstoneLinkNetworkHandler.updateNetworkOf(this);
    }

    @Override
    public Object getNetworkKey() {
        return List.of(first, second);
    }

    @Override
    public boolean isAlive() {
        return loaded && !blockEntity.isRemoved();
    }

    @Override
    public boolean isListening() {
        return blockEntity.getBlockState().getValue(RedstoneLinkBlock.RECEIVER);
    }

    @Override
    public int getTransmittedStrength() {
        return isListening() ? 0 : blockEntity.getSignal();
    }

    @Override
    public void setReceivedStrength(int power) {
        blockEntity.setSignal(power);
    }

    @Override
    public BlockPos getLocation() {
        return blockEntity.getBlockPos();
    }
}
