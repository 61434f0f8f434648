/*
 * A target block whose output is split by a channel mask: chromatic queries get its POWER value on
 * the channels the mask holds and 0 on the rest, while vanilla redstone sees the block only when
 * red is in the mask. The mask is fixed per block instance and round-trips through the codec as
 * its bit value.
 */
package com.drarezo.stickyredstone.block;

import com.drarezo.stickyredstone.signal.ChannelMask;
import com.drarezo.stickyredstone.signal.ChromaticSignalSource;
import com.drarezo.stickyredstone.signal.SignalChannel;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.TargetBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jetbrains.annotations.Nullable;

public final class ChromaticTargetBlock extends TargetBlock implements ChromaticSignalSource {
    /**
     * Encodes the mask as its bits, limited to 1 to 7 so a value of 0 or above 7 fails to decode.
     * The codec is typed as TargetBlock to match the inherited codec() signature, which is why the
     * getter casts back.
     */
    public static final MapCodec<TargetBlock> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.intRange(1, 7).fieldOf("channel_mask").forGetter(b -> ((ChromaticTargetBlock) b).mask.bits()),
            propertiesCodec()
    ).apply(i, (bits, properties) -> new ChromaticTargetBlock(ChannelMask.byBits(bits), properties)));
    private final ChannelMask mask;
    public ChromaticTargetBlock(ChannelMask mask, BlockBehaviour.Properties properties) {
        super(properties);
        this.mask = mask;
    }

    public ChannelMask mask() {
        return mask;
    }

    @Override
    public MapCodec<TargetBlock> codec() {
        return CODEC;
    }

    @Override
    public int chromaticSignal(Level level, BlockPos pos, Direction direction, SignalChannel channel) {
        // Reads POWER from the level at pos rather than from a passed state. For example, with a
        // red-and-green mask and power 9, green yields 9 and blue yields 0.
        return mask.contains(channel) ? level.getBlockState(pos).getValue(BlockStateProperties.POWER) : 0;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return mask.contains(SignalChannel.RED) ? state.getValue(BlockStateProperties.POWER) : 0;
    }

    @Override
    public boolean canConnectRedstone(BlockState state, BlockGetter level, BlockPos pos, @Nullable Direction direction) {
        // Without red in the mask vanilla wire ignores the block, matching getSignal returning 0.
        return mask.contains(SignalChannel.RED);
    }
}
