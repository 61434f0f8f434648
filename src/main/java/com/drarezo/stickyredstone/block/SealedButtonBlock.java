/*
 * A stone button that can hold water, gated on the waterproof-redstone config. While the config is
 * off, placement is refused and both signal methods return 0. Water is kept in the WATERLOGGED and
 * WATER_SOURCE properties and read back through HydrophobicWaterlogging.
 */
package com.drarezo.stickyredstone.block;

import com.drarezo.stickyredstone.config.ChromaticConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;

/**
 * A stone-type button that can hold water; it only places and emits a signal while waterproof
 * redstone is enabled.
 */
public final class SealedButtonBlock extends ButtonBlock implements HydrophobicFluidContainer {
    public SealedButtonBlock(BlockBehaviour.Properties properties) {
        // Stone block set, held pressed for 20 ticks. The super call runs
        // createBlockStateDefinition, which registers the two extra properties; that is why
        // setValue on them works here.
        super(BlockSetType.STONE, 20, properties);
        registerDefaultState(defaultBlockState()
                .setValue(BlockStateProperties.WATERLOGGED, false)
                .setValue(HydrophobicWaterlogging.WATER_SOURCE, false));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // A null state makes the placement fail while the feature is off.
        if (!ChromaticConfig.waterproofRedstoneEnabled()) return null;
        var state = super.getStateForPlacement(context);
        return state == null ? null : HydrophobicWaterlogging.withFluid(context.getLevel(),
                context.getClickedPos(), state, context.getLevel().getFluidState(context.getClickedPos()));
    }

    @Override
    public boolean hydrophobicWaterEnabled() {
        return ChromaticConfig.waterproofRedstoneEnabled();
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction,
                                     BlockState neighbor, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        // The fluid is read before super runs. A scheduled tick keeps the water flowing, and if
        // the button pops off to air, the water's own block takes its place instead of leaving
        // air.
        var fluid = HydrophobicWaterlogging.fluidState(level, pos, state);
        if (!fluid.isEmpty()) level.scheduleTick(pos, fluid.getType(), fluid.getType().getTickDelay(level));
        var next = super.updateShape(state, direction, neighbor, level, pos, neighborPos);
        return next.isAir() && !fluid.isEmpty() ? fluid.createLegacyBlock() : next;
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return HydrophobicWaterlogging.fluidState(state);
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Gated on the live config, so a pressed button emits 0 the moment the feature is switched
        // off.
        return ChromaticConfig.waterproofRedstoneEnabled() ? super.getSignal(state, level, pos, direction) : 0;
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return ChromaticConfig.waterproofRedstoneEnabled() ? super.getDirectSignal(state, level, pos, direction) : 0;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(BlockStateProperties.WATERLOGGED, HydrophobicWaterlogging.WATER_SOURCE);
    }
}
