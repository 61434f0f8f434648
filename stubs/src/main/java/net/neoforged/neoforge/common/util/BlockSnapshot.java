// Stand-in for net.neoforged.neoforge.common.util.BlockSnapshot (NeoForge 21.1): plain, only what the mod uses.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class BlockSnapshot {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    /**
     * Unlike NeoForge, there is no public create factory to build one.
     */
    private BlockSnapshot(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos.immutable();
        this.state = state;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getCurrentState() {
        return level.getBlockState(pos);
    }
}
