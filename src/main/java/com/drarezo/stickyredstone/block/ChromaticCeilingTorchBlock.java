/*
 * Redstone torch that hangs from the underside of the block above and powers a fixed set of colour
 * channels given by its ChannelMask. A sealed variant can sit in water using hydrophobic
 * waterlogging. Config switches decide whether it can be placed and whether it emits at all. The
 * inherited torch logic turns it off when hasNeighborSignal reports that the block above is
 * powered on any channel in the mask.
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
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneTorchBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3f;

public final class ChromaticCeilingTorchBlock extends RedstoneTorchBlock implements ChromaticSignalSource, HydrophobicFluidContainer {
    /**
     * The codec stores the mask as bits 1 to 7, so an empty mask is rejected; the sealed flag and
     * block properties are stored with it, and ChannelMask.byBits rebuilds the mask on decode.
     */
    public static final MapCodec<ChromaticCeilingTorchBlock> CODEC =
        RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.intRange(1, 7).fieldOf("channel_mask").forGetter(b -> b.mask.bits()),
            Codec.BOOL.fieldOf("sealed").forGetter(b -> b.sealed),
            propertiesCodec()).apply(instance, (bits, sealed, props) ->
            new ChromaticCeilingTorchBlock(ChannelMask.byBits(bits), sealed, props)));
    /**
     * The shape is a 4x4 pixel column running from y=6 up to the top face, where the support block
     * touches it.
     */
    private static final VoxelShape SHAPE = Block.box(6, 6, 6, 10, 16, 10);
    private final ChannelMask mask; private final boolean sealed;

    /**
     * The default state starts dry: not waterlogged and not a water source.
     */
    public ChromaticCeilingTorchBlock(ChannelMask mask, boolean sealed, BlockBehaviour.Properties properties) {
        super(properties); this.mask = mask; this.sealed = sealed;
        registerDefaultState(defaultBlockState()
            .setValue(BlockStateProperties.WATERLOGGED, false)
            .setValue(HydrophobicWaterlogging.WATER_SOURCE, false));
    }
    public ChannelMask mask() { return mask; }
    public boolean sealed() { return sealed; }
    @Override public MapCodec<? extends RedstoneTorchBlock> codec() { return CODEC; }
    /**
     * Hydrophobic water handling applies only to sealed torches, and only while waterproof
     * redstone is enabled in config.
     */
    @Override public boolean hydrophobicWaterEnabled() { return sealed && ChromaticConfig.waterproofRedstoneEnabled(); }
    /**
     * Placement is refused by returning null, with checks in this order: ceiling redstone
     * disabled; sealed while waterproof is disabled; a non-red mask while chromatic is disabled;
     * an unsealed torch placed into water; no sturdy face above. For example, an unsealed red
     * torch clicked into a water block returns null at the water check.
     */
    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        if (!ChromaticConfig.ceilingRedstoneEnabled()) return null;
        if (sealed && !ChromaticConfig.waterproofRedstoneEnabled()) return null;
        if (mask != ChannelMask.RED && !ChromaticConfig.chromaticRedstoneEnabled()) return null;
        var fluid = context.getLevel().getFluidState(context.getClickedPos());
        if (!sealed && fluid.is(FluidTags.WATER)) return null;
        var state = defaultBlockState();
        // A sealed torch takes on the fluid already at the position, while an unsealed one is
        // forced dry.
        state = sealed ? HydrophobicWaterlogging.withFluid(context.getLevel(), context.getClickedPos(), state, fluid)
            : HydrophobicWaterlogging.dry(state);
        return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }
    /**
     * Survival depends only on the block above having a sturdy downward face.
     */
    @Override protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        var support = pos.above();
        return level.getBlockState(support).isFaceSturdy(level, support, Direction.DOWN);
    }
    @Override protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor,
        LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        var fluid = HydrophobicWaterlogging.fluidState(level, pos, state);
        // Any held fluid gets a fresh tick at its own delay, so the water keeps flowing after
        // neighbour changes.
        if (!fluid.isEmpty()) level.scheduleTick(pos, fluid.getType(), fluid.getType().getTickDelay(level));
        // Only a change above can remove the support. The torch then becomes air, or its fluid's
        // legacy block so that contained water stays in place.
        if (direction == Direction.UP && !canSurvive(state, level, pos))
            return fluid.isEmpty() ? Blocks.AIR.defaultBlockState() : fluid.createLegacyBlock();
        return state;
    }
    @Override protected FluidState getFluidState(BlockState state) {
        return HydrophobicWaterlogging.fluidState(state);
    }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(BlockStateProperties.WATERLOGGED, HydrophobicWaterlogging.WATER_SOURCE);
    }
    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return SHAPE; }
    /**
     * LIT is read from the level's current state. Output is 15 toward every side except DOWN when
     * the torch is enabled, lit and its mask holds the channel; otherwise it is 0.
     */
    @Override public int chromaticSignal(Level level, BlockPos pos, Direction direction, SignalChannel channel) {
        return enabled() && level.getBlockState(pos).getValue(LIT) && mask.contains(channel) && direction != Direction.DOWN ? 15 : 0;
    }
    /**
     * Strong (direct) power on colour channels is given only for Direction.UP and has the same
     * value as the weak signal.
     */
    @Override public int chromaticDirectSignal(Level level, BlockPos pos, Direction direction, SignalChannel channel) {
        return direction == Direction.UP ? chromaticSignal(level, pos, direction, channel) : 0;
    }
    /**
     * The vanilla redstone signal follows the same rule as chromaticSignal, but only the RED
     * channel counts.
     */
    @Override protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return enabled() && mask.contains(SignalChannel.RED) && state.getValue(LIT) && direction != Direction.DOWN ? 15 : 0;
    }
    @Override protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return direction == Direction.UP ? getSignal(state, level, pos, direction) : 0;
    }
    /**
     * The torch inverts when the block above is powered on its mask's channels, checked as an
     * attachment through the UP/DOWN faces.
     */
    @Override protected boolean hasNeighborSignal(Level level, BlockPos pos, BlockState state) {
        return ChromaticSignals.powersAttachedBlock(level, pos.above(), Direction.UP, Direction.DOWN, mask);
    }
    /**
     * Vanilla wire connects only when enabled and the mask includes RED.
     */
    @Override public boolean canConnectRedstone(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return enabled() && mask.contains(SignalChannel.RED);
    }
    @Override public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (!state.getValue(LIT)) return;
        // torchColor is unpacked from 0xRRGGBB into 0 to 1 floats; for example, 0xFF8000 gives
        // (1.0, 0.502, 0.0). The dust particle has scale 0.8 and is jittered ±0.09 horizontally
        // around the centre and ±0.06 around y+0.28.
        var color = mask.torchColor();
        level.addParticle(new DustParticleOptions(new Vector3f(((color >> 16) & 255) / 255f, ((color >> 8) & 255) / 255f, (color & 255) / 255f), .8f),
            pos.getX() + .5 + (random.nextDouble() - .5) * .18, pos.getY() + .28 + (random.nextDouble() - .5) * .12,
            pos.getZ() + .5 + (random.nextDouble() - .5) * .18, 0, 0, 0);
    }
    /**
     * Repeats the config gates from placement, so torches already placed go quiet when a feature
     * is switched off later.
     */
    private boolean enabled() {
        return ChromaticConfig.ceilingRedstoneEnabled() && (!sealed || ChromaticConfig.waterproofRedstoneEnabled())
            && (mask == ChannelMask.RED || ChromaticConfig.chromaticRedstoneEnabled());
    }
}
