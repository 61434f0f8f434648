/*
 * A ChromaticDustBlock variant that always passes true as its parent's second constructor
 * argument. Its water handling depends only on the waterproof config flag.
 */
package com.drarezo.stickyredstone.block;

import com.drarezo.stickyredstone.config.ChromaticConfig;
import com.drarezo.stickyredstone.signal.ChannelMask;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class HydrophobicDustBlock extends ChromaticDustBlock implements HydrophobicFluidContainer {
    /**
     * Only the mask bits 1 to 7 are encoded. Decoding goes through the private constructor, so the
     * true argument is restored without being stored.
     */
    public static final MapCodec<HydrophobicDustBlock> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.intRange(1, 7).fieldOf("channel_mask").forGetter(block -> block.mask().bits()),
            propertiesCodec()
    ).apply(i, (bits, properties) -> new HydrophobicDustBlock(ChannelMask.byBits(bits), properties)));

    public HydrophobicDustBlock(ChannelMask mask) {
        super(mask, true);
    }

    private HydrophobicDustBlock(ChannelMask mask, BlockBehaviour.Properties properties) {
        super(mask, true, properties);
    }

    @Override
    public boolean hydrophobicWaterEnabled() {
        // Unlike the torches there is no per-instance sealed field to consult, so the config flag
        // alone decides.
        return ChromaticConfig.waterproofRedstoneEnabled();
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }
}
