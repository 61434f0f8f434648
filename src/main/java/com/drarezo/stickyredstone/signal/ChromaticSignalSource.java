/*
 * Declares how a block reports a signal strength for each channel at a position and direction. The
 * direct signal defaults to 0, so implementers only need chromaticSignal.
 */
package com.drarezo.stickyredstone.signal;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/**
 * Optional capability for blocks that emit multi-channel signals.
 */
public interface ChromaticSignalSource {
    int chromaticSignal(Level level, BlockPos pos, Direction direction, SignalChannel channel);

    default int chromaticDirectSignal(Level level, BlockPos pos, Direction direction, SignalChannel channel) {
        return 0;
    }
}
