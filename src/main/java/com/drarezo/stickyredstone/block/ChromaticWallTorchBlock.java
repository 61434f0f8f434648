/*
 * The wall-mounted counterpart of the chromatic torch, with the same mask, sealed mode, config
 * gates and fluid handling. Its signal geometry is tied to FACING, the direction pointing away
 * from the supporting wall. The wall behind is excluded from its weak output and is the block
 * checked for inversion. Vanilla queries see only the red channel, while chromatic queries see
 * every channel in the mask.
 */
package com.drarezo.stickyredstone.block;

import com.drarezo.stickyredstone.config.ChromaticConfig;
import com.drarezo.stickyredstone.signal.ChannelMask;
import com.drarezo.stickyredstone.signal.ChromaticSignalSource;
import com.drarezo.stickyredstone.signal.ChromaticSignals;
import com.drarezo.stickyredstone.signal.SignalChannel;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RedstoneWallTorchBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class ChromaticWallTorchBlock extends RedstoneWallTorchBlock implements ChromaticSignalSource, HydrophobicFluidContainer {

    /**
     * The codec is typed as RedstoneWallTorchBlock to match the inherited codec() signature, so
     * the getter casts back. Only the mask bits 1 to 7 are encoded, and the sealed flag is not, so
     * a decoded wall torch is always unsealed.
     */
    public static final MapCodec<RedstoneWallTorchBlock> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.intRange(1, 7).fieldOf("channel_mask").forGetter(b -> ((ChromaticWallTorchBlock) b).mask.bits()),
            propertiesCodec()
    ).apply(i, (bits, properties) -> new ChromaticWallTorchBlock(ChannelMask.byBits(bits), properties)));

    private final ChannelMask mask;
    private final boolean sealed;

    public ChromaticWallTorchBlock(ChannelMask mask, BlockBehaviour.Properties properties) {
        this(mask, false, properties);
    }

    /**
     * WATERLOGGED and WATER_SOURCE exist only because createBlockStateDefinition adds them.
     * Setting both false gives a dry default.
     */
    public ChromaticWallTorchBlock(ChannelMask mask, boolean sealed, BlockBehaviour.Properties properties) {
        super(properties);
        this.mask = mask;
        this.sealed = sealed;

        this.registerDefaultState(this.defaultBlockState()
                .setValue(BlockStateProperties.WATERLOGGED, false)
                .setValue(HydrophobicWaterlogging.WATER_SOURCE, false));
    }

    public ChannelMask mask() {
        return mask;
    }

    public boolean sealed() {
        return sealed;
    }

    @Override
    public boolean hydrophobicWaterEnabled() {
        // Water handling is active only for a sealed torch while the waterproof config flag is on.
        return sealed && ChromaticConfig.waterproofRedstoneEnabled();
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // A disabled variant returns null, which cancels placement before any fluid or wall
        // checks.
        if (sealed && !ChromaticConfig.waterproofRedstoneEnabled()) return null;
        if (mask != ChannelMask.RED && !ChromaticConfig.chromaticRedstoneEnabled()) return null;
        FluidState fluidOnPlacement = context.getLevel().getFluidState(context.getClickedPos());
        // The water tag covers flowing water as well as source blocks, so an unsealed wall torch
        // cannot be placed in either.
        if (!sealed && fluidOnPlacement.is(FluidTags.WATER)) return null;
        BlockState state = super.getStateForPlacement(context);
        if (state == null) return null;
        // The parent picks the wall side first. Only a non-null result is then given the recorded
        // fluid, if sealed, or forced dry.
        return sealed
                ? HydrophobicWaterlogging.withFluid(context.getLevel(), context.getClickedPos(), state, fluidOnPlacement)
                : HydrophobicWaterlogging.dry(state);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // The fluid is captured before the parent may drop the torch for lack of a wall. A
        // resulting air state is swapped for the fluid's block so the water remains, and a fluid
        // tick is scheduled each time to keep it flowing.
        FluidState fluidState = HydrophobicWaterlogging.fluidState(level, pos, state);
        if (!fluidState.isEmpty()) {
            level.scheduleTick(pos, fluidState.getType(), fluidState.getType().getTickDelay(level));
        }
        BlockState updated = super.updateShape(state, direction, neighborState, level, pos, neighborPos);
        return updated.isAir() && !fluidState.isEmpty() ? fluidState.createLegacyBlock() : updated;
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return HydrophobicWaterlogging.fluidState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(BlockStateProperties.WATERLOGGED, HydrophobicWaterlogging.WATER_SOURCE);
    }

    @Override
    public MapCodec<RedstoneWallTorchBlock> codec() {
        return CODEC;
    }

    @Override
    public int chromaticSignal(Level level, BlockPos pos, Direction direction, SignalChannel channel) {
        // The config gates match placement, so a disabled variant emits nothing even if lit.
        if (sealed && !ChromaticConfig.waterproofRedstoneEnabled()) return 0;
        if (mask != ChannelMask.RED && !ChromaticConfig.chromaticRedstoneEnabled()) return 0;
        BlockState state = level.getBlockState(pos);
        // A query whose direction equals FACING comes from the wall behind, so the support gets 0.
        // For example, a torch facing NORTH on a wall to its south powers every neighbour except
        // that wall.
        return state.getValue(LIT) && mask.contains(channel) && direction != state.getValue(FACING) ? 15 : 0;
    }

    @Override
    public int chromaticDirectSignal(Level level, BlockPos pos, Direction direction, SignalChannel channel) {
        // As with the standing torch, strong power reaches only the block above.
        return direction == Direction.DOWN ? chromaticSignal(level, pos, direction, channel) : 0;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        if (sealed && !ChromaticConfig.waterproofRedstoneEnabled()) return 0;
        if (mask != ChannelMask.RED && !ChromaticConfig.chromaticRedstoneEnabled()) return 0;
        // Only the red channel counts for vanilla callers, so a lit torch whose mask lacks red
        // returns 0 here.
        return mask.contains(SignalChannel.RED) && state.getValue(LIT) && direction != state.getValue(FACING) ? 15 : 0;
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return direction == Direction.DOWN ? getSignal(state, level, pos, direction) : 0;
    }

    @Override
    protected boolean hasNeighborSignal(Level level, BlockPos pos, BlockState state) {
        // For example, FACING EAST means the wall is to the west, so the support at pos.west() is
        // checked with WEST as the step toward it and EAST as the side facing the torch.
        Direction towardSupport = state.getValue(FACING).getOpposite();
        return ChromaticSignals.powersAttachedBlock(level, pos.relative(towardSupport), towardSupport, state.getValue(FACING), mask);
    }

    @Override
    public boolean canConnectRedstone(BlockState state, BlockGetter level, BlockPos pos, @Nullable Direction direction) {
        // This uses the same three conditions as getSignal, so wire never attaches to a torch that
        // cannot output red.
        return mask.contains(SignalChannel.RED)
                && (!sealed || ChromaticConfig.waterproofRedstoneEnabled())
                && (mask == ChannelMask.RED || ChromaticConfig.chromaticRedstoneEnabled());
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (!state.getValue(LIT)) return;
        // The particle moves 0.27 toward the wall and up to 0.92. For example, facing EAST puts x
        // at 0.23 within the block, before a jitter of up to 0.06 on each axis; the colour is
        // unpacked as 0xRRGGBB, as in the standing torch.
        Direction direction = state.getValue(FACING).getOpposite();
        double x = pos.getX() + 0.5 + direction.getStepX() * 0.27;
        double y = pos.getY() + 0.92;
        double z = pos.getZ() + 0.5 + direction.getStepZ() * 0.27;
        int rgb = mask.torchColor();
        level.addParticle(
                new DustParticleOptions(new Vector3f(((rgb >> 16) & 255) / 255f, ((rgb >> 8) & 255) / 255f, (rgb & 255) / 255f), 0.8f),
                x + (random.nextDouble() - 0.5) * 0.12,
                y + (random.nextDouble() - 0.5) * 0.12,
                z + (random.nextDouble() - 0.5) * 0.12,
                0.0, 0.0, 0.0
        );
    }
}
