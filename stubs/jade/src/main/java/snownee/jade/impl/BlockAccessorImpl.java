// Stand-in for Jade's BlockAccessorImpl: the looked-at block in one level, with the server data tag.
package snownee.jade.impl;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import snownee.jade.api.BlockAccessor;

public record BlockAccessorImpl(Level getLevel, Player getPlayer, BlockPos getPosition, BlockState getBlockState,
                                BlockEntity getBlockEntity, CompoundTag getServerData) implements BlockAccessor {
    public BlockAccessorImpl(Level level, Player player, BlockPos pos, CompoundTag serverData) {
        this(level, player, pos, level.getBlockState(pos), level.getBlockEntity(pos), serverData);
    }

    @Override
    public Block getBlock() {
        return getBlockState.getBlock();
    }
}
