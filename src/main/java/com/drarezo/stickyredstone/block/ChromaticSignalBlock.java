/*
 * Block that gives constant full power on every channel in its fixed ChannelMask, toward every
 * side. Vanilla redstone sees it as a source of strength 15 only when the mask contains RED. The
 * mask is set at construction, and the codec stores it as bits 1 to 7.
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class ChromaticSignalBlock extends Block implements ChromaticSignalSource {
    /**
     * The codec round-trips the mask through its bits, limited to 1 to 7 so that an empty mask
     * cannot be decoded.
     */
    public static final MapCodec<ChromaticSignalBlock> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
        Codec.intRange(1, 7).fieldOf("channel_mask").forGetter(b -> b.mask.bits()),
        propertiesCodec()).apply(instance, (bits, props) -> new ChromaticSignalBlock(ChannelMask.byBits(bits), props)));
    private final ChannelMask mask;
    public ChromaticSignalBlock(ChannelMask mask, BlockBehaviour.Properties properties) { super(properties); this.mask = mask; }
    public ChannelMask mask() { return mask; }
    @Override protected MapCodec<? extends Block> codec() { return CODEC; }
    /**
     * Direction and position are ignored; only channel membership in the mask decides between 15
     * and 0.
     */
    @Override public int chromaticSignal(Level level, BlockPos pos, Direction direction, SignalChannel channel) {
        return mask.contains(channel) ? 15 : 0;
    }
    /**
     * Reported as a signal source even for masks without RED, in which case getSignal returns 0.
     */
    @Override protected boolean isSignalSource(BlockState state) { return true; }
    @Override protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return mask.contains(SignalChannel.RED) ? 15 : 0;
    }
    /**
     * Vanilla wire connects only when the mask includes RED, matching when getSignal is non-zero.
     */
    @Override public boolean canConnectRedstone(BlockState state, BlockGetter level, BlockPos pos, @Nullable Direction direction) {
        return mask.contains(SignalChannel.RED);
    }
}
