// Stand-in for Create's IRedstoneLinkable: one end of a redstone link network.
package com.simibubi.create.content.redstone.link;

import net.minecraft.core.BlockPos;

public interface IRedstoneLinkable {
    int getTransmittedStrength();

    void setReceivedStrength(int power);

    boolean isListening();

    boolean isAlive();

    Object getNetworkKey();

    BlockPos getLocation();
}
