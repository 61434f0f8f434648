/*
 * Implements a redstone-like dust whose traces can cover several faces of one block space (floor,
 * walls and ceiling), each face carrying its own set of signal channels and per-channel power.
 * Placement, neighbour changes, scheduled ticks and clicks all end in a network pass. runNetwork
 * drains a queue of trace positions, where recompute or recomputeMounted sets each face's power to
 * the larger of the external source signal and the strongest connected wire minus one. Each
 * changed position queues its neighbours and is later notified. Arm shapes come from
 * connectionState, which samples plane neighbours through connectionAt and connectsTo, while
 * signal queries only read stored powers.
 */
package com.drarezo.stickyredstone.block;

import com.drarezo.stickyredstone.block.entity.ChromaticDustBlockEntity;
import com.drarezo.stickyredstone.block.entity.MountedTraceCarrier;
import com.drarezo.stickyredstone.block.entity.MountedTraceData;
import com.drarezo.stickyredstone.compat.ChromaticFocusedCompat;
import com.drarezo.stickyredstone.compat.CompanionSignals;
import com.drarezo.stickyredstone.compat.CreateRedstoneLinkCompat;
import com.drarezo.stickyredstone.compat.WaterproofRedstoneCompat;
import com.drarezo.stickyredstone.config.ChromaticConfig;
import com.drarezo.stickyredstone.filter.ComponentFilter;
import com.drarezo.stickyredstone.filter.FilterManager;
import com.drarezo.stickyredstone.mixin.RedStoneWireBlockInvoker;
import com.drarezo.stickyredstone.registry.ModBlocks;
import com.drarezo.stickyredstone.signal.ChannelMask;
import com.drarezo.stickyredstone.signal.ChromaticSignalSource;
import com.drarezo.stickyredstone.signal.ChromaticSignals;
import com.drarezo.stickyredstone.signal.DiodeSignals;
import com.drarezo.stickyredstone.signal.SignalChannel;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.BasePressurePlateBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DiodeBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.ObserverBlock;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.RedstoneSide;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Each instance is bound to one channel mask and a waterproof flag. The state holds four arm
 * booleans for the primary face, the set of occupied faces and waterlogging. Per-face mask, power,
 * dot, manual-corner and bridge-suppression data live in ChromaticDustBlockEntity, so a single
 * position can hold faces of different materials.
 */
public class ChromaticDustBlock extends BaseEntityBlock implements ChromaticSignalSource {
    /**
     * Serialises only the channel mask bits and the block properties. intRange(1, 7) rejects 0 (no
     * channel) and anything above three bits. Decoding goes through the private two-argument
     * constructor, so the waterproof flag is not part of the codec.
     */
    public static final MapCodec<ChromaticDustBlock> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.intRange(1, 7).fieldOf("channel_mask").forGetter(block -> block.mask.bits()),
            propertiesCodec()
    ).apply(instance, (bits, properties) -> new ChromaticDustBlock(ChannelMask.byBits(bits), properties)));
    /**
     * The four arm properties keep vanilla names, but on wall faces they mean the plane directions
     * from planeDirections (up, right, down, left), not world directions.
     */
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    /**
     * Occupied faces of this position; primary() names the face whose arms the NORTH..WEST
     * properties store.
     */
    public static final EnumProperty<TraceFaces> SUPPORTS = EnumProperty.create("support", TraceFaces.class);
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /**
     * Shape of the bare centre dot of a floor trace.
     */
    private static final VoxelShape DOT = box(3.0D, 0.0D, 3.0D, 13.0D, 1.0D, 13.0D);
    /**
     * Each arm shape extends the centre dot to one block edge; coordinates are in sixteenths of a
     * block.
     */
    private static final VoxelShape NORTH_SHAPE = box(3.0D, 0.0D, 0.0D, 13.0D, 1.0D, 13.0D);
    private static final VoxelShape EAST_SHAPE = box(3.0D, 0.0D, 3.0D, 16.0D, 1.0D, 13.0D);
    private static final VoxelShape SOUTH_SHAPE = box(3.0D, 0.0D, 3.0D, 13.0D, 1.0D, 16.0D);
    private static final VoxelShape WEST_SHAPE = box(0.0D, 0.0D, 3.0D, 13.0D, 1.0D, 13.0D);

    /**
     * Precomputed outline shapes for every floor wire pattern.
     *
     * The first four bits of the key indicate enabled connections in the { NORTH,
     * EAST, SOUTH, WEST } order.
     *
     * This keeps allocations low by reusing already calculated shapes
     * when calling {@link ChromaticDustBlock#getShape(BlockState, BlockGetter, BlockPos,
     * CollisionContext)}.
     */
    private static final VoxelShape[] CACHED_SHAPES = createShapes();
    /**
     * Cached once, because Direction.values() returns a fresh array on every call and these loops
     * run inside every network pass.
     */
    private static final Direction[] ALL_DIRECTIONS = Direction.values();
    /**
     * Indexed by Direction ordinal; each entry lists the four in-plane directions for that
     * support.
     */
    private static final Direction[][] PLANE_DIRECTIONS = createPlaneDirections();
    /**
     * Indexed by active channel bits 1 to 7; slot 0 stays null because animateTick returns before
     * using it.
     */
    private static final DustParticleOptions[] POWER_PARTICLES = createPowerParticles();

    /**
     * The network pass currently running on this thread, or null. Nested refreshes for the same
     * level add to it instead of starting a recursive loop, and runNetwork restores the outer
     * value when it ends.
     */
    private static final ThreadLocal<NetworkUpdate> NETWORK_UPDATE = new ThreadLocal<>();

    /**
     * Material mask of this block instance; a face's own mask may differ and is read through
     * maskOnSupport.
     */
    private final ChannelMask mask;
    private final boolean waterproof;

    public ChromaticDustBlock(ChannelMask mask) {
        this(mask, false);
    }

    /**
     * Dust has no collision, breaks instantly, is destroyed when pushed, and never acts as a
     * redstone conductor, so it does not relay power like a solid block.
     */
    public ChromaticDustBlock(ChannelMask mask, boolean waterproof) {
        this(mask, waterproof, Properties.of().noCollission().instabreak()
                .pushReaction(PushReaction.DESTROY).isRedstoneConductor((state, level, pos) -> false));
    }

    /**
     * Used only by CODEC.
     */
    private ChromaticDustBlock(ChannelMask mask, Properties properties) {
        this(mask, false, properties);
    }

    protected ChromaticDustBlock(ChannelMask mask, boolean waterproof, Properties properties) {
        super(properties);
        this.mask = mask;
        this.waterproof = waterproof;
        // Default state is a bare dot on the floor, dry, with every arm off.
        registerDefaultState(stateDefinition.any()
                .setValue(NORTH, false)
                .setValue(EAST, false)
                .setValue(SOUTH, false)
                .setValue(WEST, false)
                .setValue(SUPPORTS, TraceFaces.DOWN)
                .setValue(WATERLOGGED, false)
                .setValue(HydrophobicWaterlogging.WATER_SOURCE, false));
    }

    public ChannelMask mask() { return mask; }

    public boolean waterproof() { return waterproof; }

    /**
     * Hydrophobic water handling applies only when the block is waterproof and the config switch
     * is on.
     */
    public boolean hydrophobicWaterEnabled() {
        return waterproof && ChromaticConfig.waterproofRedstoneEnabled();
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, SOUTH, WEST, SUPPORTS, WATERLOGGED, HydrophobicWaterlogging.WATER_SOURCE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Returning null cancels placement: waterproof dust needs its config switch, and any mask
        // other than plain red needs chromatic channels enabled.
        if (waterproof && !ChromaticConfig.waterproofRedstoneEnabled()) return null;
        if (mask != ChannelMask.RED && !ChromaticConfig.chromaticChannelsEnabled()) return null;
        Direction clicked = context.getClickedFace();
        // The trace goes on the face opposite the clicked side. Clicking the top of a block gives
        // DOWN (a floor trace); clicking the south side of a block gives NORTH, a trace hanging on
        // that block.
        Direction requested = clicked.getOpposite();
        // When the click replaces the clicked block itself, or the wanted face is disabled in
        // config, the trace falls back to the floor.
        Direction support = context.replacingClickedOnBlock() ? Direction.DOWN
                : supportEnabled(requested) ? requested : Direction.DOWN;
        FluidState fluid = context.getLevel().getFluidState(context.getClickedPos());
        // Starting from a full cross lets connectionState trim arms that have nothing to connect
        // to.
        BlockState base = crossState().setValue(SUPPORTS, TraceFaces.of(support));
        // Only waterproof variants keep the fluid they are placed in; other variants start dry.
        base = waterproof
                ? HydrophobicWaterlogging.withFluid(context.getLevel(), context.getClickedPos(), base, fluid)
                : HydrophobicWaterlogging.dry(base);
        return connectionState(context.getLevel(), context.getClickedPos(), base);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // One unsupported face is enough to fail the whole block.
        for (Direction support : occupiedSupports(state)) {
            if (!hasSupport(level, pos, support)) return false;
        }
        return true;
    }

    /**
     * The neighbour on the support side must have a sturdy face pointing back at this position.
     * For support DOWN that is the top face of the block below, and a hopper below also counts.
     */
    public static boolean hasSupport(LevelReader level, BlockPos pos, Direction support) {
        BlockPos supportPos = pos.relative(support);
        return level.getBlockState(supportPos).isFaceSturdy(level, supportPos, support.getOpposite())
                || support == Direction.DOWN && level.getBlockState(supportPos).is(Blocks.HOPPER);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Skipped on the client and when only the state of an existing dust block changed.
        // Notifying pos makes neighbours read the new dust even if no power changes.
        if (!level.isClientSide && !oldState.is(state.getBlock())) {
            runNetwork((ServerLevel) level, update -> {
                update.add(pos);
                addAdjacentDust(update, level, pos);
                update.notify(pos);
            });
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState nextState, boolean movedByPiston) {
        super.onRemove(state, level, pos, nextState, movedByPiston);
        // Piston moves and swaps to another state of the same block do not reseed. Only neighbours
        // are seeded, because nothing is left at pos to recompute.
        if (!level.isClientSide && !movedByPiston && !state.is(nextState.getBlock())) {
            runNetwork((ServerLevel) level, update -> {
                addAdjacentDust(update, level, pos);
                update.notify(pos);
            });
        }
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                BlockPos neighborPos, boolean movedByPiston) {
        if (level.isClientSide) return;
        // When faces were removed, removeUnsupportedFaces has already refreshed the network.
        if (removeUnsupportedFaces((ServerLevel) level, pos)) return;
        updateNetwork((ServerLevel) level, pos);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Scheduled by updateShape when a support disappears.
        if (removeUnsupportedFaces(level, pos)) return;
        refreshAt(level, pos);
    }

    /**
     * Removes only the faces that lost support and keeps the rest. Returns true when anything was
     * removed, so callers skip their own network update.
     */
    private static boolean removeUnsupportedFaces(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof ChromaticDustBlock dust)) return false;
        Set<Direction> unsupported = new LinkedHashSet<>();
        for (Direction support : occupiedSupports(state)) {
            if (!hasSupport(level, pos, support)) unsupported.add(support);
        }
        if (unsupported.isEmpty()) return false;
        FluidState fluid = HydrophobicWaterlogging.fluidState(level, pos, state);
        TraceFaces remaining = state.getValue(SUPPORTS);
        ArrayList<ItemStack> faceDrops = new ArrayList<>();
        // Drops are built before clearFace because dropForFace reads each face's mask and
        // waterproofing from the block entity.
        for (Direction support : unsupported) faceDrops.add(dropForFace(level, pos, state, support));
        if (level.getBlockEntity(pos) instanceof ChromaticDustBlockEntity blockEntity) {
            for (Direction support : unsupported) blockEntity.clearFace(support);
        }
        // TraceFaces.without yields null once no face remains; the null is carried through the
        // rest of the loop.
        for (Direction support : unsupported) remaining = remaining == null ? null : remaining.without(support);
        BlockState replacement;
        if (remaining == null) {
            // A waterlogged position keeps its fluid as a plain fluid block.
            replacement = fluid.isEmpty() ? Blocks.AIR.defaultBlockState() : fluid.createLegacyBlock();
        } else {
            replacement = dust.connectionState(level, pos, state.setValue(SUPPORTS, remaining));
            // The primary face may have changed, so the block is swapped to the material of the
            // new primary face.
            replacement = materialHostState(level, pos, replacement);
        }
        level.setBlock(pos, replacement, Block.UPDATE_ALL);
        for (ItemStack faceDrop : faceDrops) {
            if (!faceDrop.isEmpty()) popResource(level, pos, faceDrop);
        }
        // Re-run the network because removed faces no longer conduct.
        refreshAt(level, pos);
        return true;
    }

    /**
     * Item for the block's own material, ignoring per-face data.
     */
    public static ItemStack dropForFace(BlockState state) {
        if (!(state.getBlock() instanceof ChromaticDustBlock dust)) return ItemStack.EMPTY;
        return dropForMaterial(dust.mask, dust.waterproof, state.getBlock().asItem());
    }

    public static ItemStack dropForFace(BlockGetter level, BlockPos pos, BlockState state, Direction support) {
        if (!(state.getBlock() instanceof ChromaticDustBlock dust)) return ItemStack.EMPTY;
        // A face's waterproofing and mask come from the block entity when present, otherwise from
        // the block itself.
        boolean waterproof = level.getBlockEntity(pos) instanceof ChromaticDustBlockEntity blockEntity
                ? blockEntity.waterproofFace(support) : dust.waterproof;
        ChannelMask faceMask = maskOnSupport(level, pos, state, support);
        ChromaticDustBlock material = ModBlocks.mountedDustFor(faceMask, waterproof);
        return dropForMaterial(faceMask, waterproof, material.asItem());
    }

    public static ItemStack dropForMaterial(ChannelMask mask, boolean waterproof, Item fallback) {
        // Plain red dust that is not waterproof drops vanilla redstone. Other materials use an
        // item from the matching compat module when one is registered (non-null and not air),
        // otherwise the fallback item.
        if (mask == ChannelMask.RED && !waterproof) return new ItemStack(Items.REDSTONE);
        if (!waterproof) {
            Item external = ChromaticFocusedCompat.itemFor(mask);
            if (external != null && external != Items.AIR) return new ItemStack(external);
        } else {
            Item external = WaterproofRedstoneCompat.itemFor(mask);
            if (external != null && external != Items.AIR) return new ItemStack(external);
        }
        return new ItemStack(fallback);
    }

    /**
     * Keeps the block instance in line with the material of the primary face. All connection,
     * support and water properties are copied over, and the state is returned unchanged when there
     * is no block entity or the block already matches.
     */
    public static BlockState materialHostState(BlockGetter level, BlockPos pos, BlockState state) {
        if (!(state.getBlock() instanceof ChromaticDustBlock)) return state;
        if (!(level.getBlockEntity(pos) instanceof ChromaticDustBlockEntity blockEntity)) return state;
        Direction primary = state.getValue(SUPPORTS).primary();
        ChromaticDustBlock host = ModBlocks.mountedDustFor(
                blockEntity.mask(primary), blockEntity.waterproofFace(primary));
        if (state.is(host)) return state;
        return host.defaultBlockState()
                .setValue(NORTH, state.getValue(NORTH))
                .setValue(EAST, state.getValue(EAST))
                .setValue(SOUTH, state.getValue(SOUTH))
                .setValue(WEST, state.getValue(WEST))
                .setValue(SUPPORTS, state.getValue(SUPPORTS))
                .setValue(WATERLOGGED, state.getValue(WATERLOGGED))
                .setValue(HydrophobicWaterlogging.WATER_SOURCE,
                        state.getValue(HydrophobicWaterlogging.WATER_SOURCE));
    }

    /**
     * Recomputes every enabled face channel by channel and returns whether any power or the arm
     * shape changed, which tells runNetwork to spread the update. Faces disabled in config are
     * skipped and keep their stored power.
     */
    private boolean recompute(ServerLevel level, BlockPos pos, BlockState state) {
        if (!(level.getBlockEntity(pos) instanceof ChromaticDustBlockEntity dust)) return false;
        boolean changed = false;
        for (Direction support : occupiedSupports(state)) {
            if (!supportEnabled(support)) continue;
            ChromaticDustBlock faceDust = ModBlocks.mountedDustFor(
                    dust.mask(support), dust.waterproofFace(support));
            // The arms of this single face decide which neighbours feed it.
            BlockState faceState = faceDust.renderStateForSupport(level, pos, support);
            for (SignalChannel channel : dust.mask(support).channels()) {
                // External sources are read with dust signals of this channel
                // suppressed, so traces do not feed themselves.
                int external = ChromaticSignals.withDustSignalsSuppressed(channel,
                        () -> strongestExternalSignal(level, pos, state, support, faceState, channel));
                int wire = strongestConnectedWire(level, pos, state, support, faceState, channel);
                // Wire power decays by one per step while external sources count in full. With
                // external 0 and a neighbouring wire at 15 the face becomes 14; with a neighbour
                // at 0, max(0, -1) keeps it at 0.
                int next = Math.max(external, Math.max(0, wire - 1));
                changed |= dust.setPower(support, channel, next);
            }
        }
        BlockState connected = connectionState(level, pos, state);
        boolean shapeChanged = connected != state;
        // Only clients are told here; neighbour updates come from the notification phase of
        // runNetwork.
        if (shapeChanged) level.setBlock(pos, connected, Block.UPDATE_CLIENTS);
        return changed || shapeChanged;
    }

    /**
     * Joins the running pass when it is for the same level. Unlike refreshAt it does not queue a
     * notification for pos, so neighbours are only told when a power actually changes.
     */
    private static void updateNetwork(ServerLevel level, BlockPos pos) {
        NetworkUpdate active = NETWORK_UPDATE.get();
        if (active != null && active.level == level) {
            active.add(pos);
            addAdjacentDust(active, level, pos);
            return;
        }
        runNetwork(level, update -> {
            update.add(pos);
            addAdjacentDust(update, level, pos);
        });
    }

    /**
     * Same as updateNetwork but also notifies neighbours of pos, even if no power changes.
     */
    public static void refreshAt(ServerLevel level, BlockPos pos) {
        NetworkUpdate active = NETWORK_UPDATE.get();
        if (active != null && active.level == level) {
            active.add(pos);
            addAdjacentDust(active, level, pos);
            active.notify(pos);
            return;
        }
        runNetwork(level, update -> {
            update.add(pos);
            addAdjacentDust(update, level, pos);
            update.notify(pos);
        });
    }

    public static void refreshChangedAt(ServerLevel level, BlockPos pos) {
        updateNetwork(level, pos);
    }

    /**
     * Runs in two phases until both queues are empty. The power queue is drained first, and each
     * changed position is queued for notification and its nearby traces are queued for recompute.
     * Notifications then send client updates and neighbour updates, and these can reach
     * neighborChanged, which joins this pass through NETWORK_UPDATE and refills the queues. The
     * outer loop picks that work up again.
     */
    private static void runNetwork(ServerLevel level, Consumer<NetworkUpdate> seed) {
        NetworkUpdate outer = NETWORK_UPDATE.get(), update = new NetworkUpdate(level);
        NETWORK_UPDATE.set(update);
        try {
            seed.accept(update);
            while (!update.queue.isEmpty() || !update.notificationQueue.isEmpty()) {
                while (!update.queue.isEmpty()) {
                    BlockPos next = update.queue.removeFirst();
                    // Leaving the dedup set on dequeue lets a position be queued again if a
                    // neighbour changes it later in the same pass.
                    update.queued.remove(next);
                    BlockState state = level.getBlockState(next);
                    boolean changed = false;
                    // Positions that are neither dust nor a carrier with traces are dropped; the
                    // trace may have been removed since it was queued.
                    if (state.getBlock() instanceof ChromaticDustBlock dust) {
                        changed = dust.recompute(level, next, state);
                    } else if (level.getBlockEntity(next) instanceof MountedTraceCarrier carrier
                            && !carrier.chromaticRedstone$traces().isEmpty()) {
                        changed = recomputeMounted(level, next, state, carrier);
                    }
                    if (changed) {
                        update.notify(next);
                        addAdjacentDust(update, level, next);
                    }
                }
                while (!update.notificationQueue.isEmpty()) {
                    BlockPos changedPos = update.notificationQueue.removeFirst();
                    update.notifications.remove(changedPos);
                    BlockState current = level.getBlockState(changedPos);
                    if (current.getBlock() instanceof ChromaticDustBlock
                            || level.getBlockEntity(changedPos) instanceof MountedTraceCarrier) {
                        // Only trace hosts need a client resync, but every notified position
                        // updates its neighbours.
                        level.sendBlockUpdated(changedPos, current, current, Block.UPDATE_CLIENTS);
                    }
                    notifyWireNeighbors(level, changedPos);
                }
            }
        } finally {
            // Restored in finally, so an exception cannot leave this pass attached to the thread.
            NETWORK_UPDATE.set(outer);
        }
    }

    /**
     * Queues the trace hosts among 18 nearby positions: the 6 neighbours, the 8 diagonally above
     * and below the horizontal neighbours, and the 4 horizontal diagonals. These cover step-up,
     * step-down and around-corner connections.
     */
    private static void addAdjacentDust(NetworkUpdate update, Level level, BlockPos pos) {
        for (Direction direction : ALL_DIRECTIONS) {
            addDust(update, level, pos.relative(direction));
            if (direction.getAxis().isHorizontal()) {
                addDust(update, level, pos.relative(direction).above());
                addDust(update, level, pos.relative(direction).below());
            }
        }
        addDust(update, level, pos.north().east());
        addDust(update, level, pos.north().west());
        addDust(update, level, pos.south().east());
        addDust(update, level, pos.south().west());
    }

    private static void addDust(NetworkUpdate update, Level level, BlockPos pos) {
        // Positions in unloaded chunks are skipped.
        if (level.hasChunkAt(pos) && (level.getBlockState(pos).getBlock() instanceof ChromaticDustBlock
                || level.getBlockEntity(pos) instanceof MountedTraceCarrier carrier
                && !carrier.chromaticRedstone$traces().isEmpty())) {
            update.add(pos);
        }
    }

    /**
     * Same rule as recompute, for traces stored on a carrier block instead of a dust block.
     */
    private static boolean recomputeMounted(ServerLevel level, BlockPos pos, BlockState state,
                MountedTraceCarrier carrier) {
        MountedTraceData traces = carrier.chromaticRedstone$traces();
        boolean changed = false;
        // Repeat until the faces on this block settle, for at most 32 passes.
        for (int pass = 0; pass < 32; pass++) {
            boolean passChanged = false;
            for (Direction support : ALL_DIRECTIONS) {
                if (!traces.contains(support) || !supportEnabled(support)) continue;
                ChromaticDustBlock faceDust = traces.block(support);
                BlockState faceState = faceDust.renderStateForSupport(level, pos, support);
                for (SignalChannel channel : traces.mask(support).channels()) {
                    int external = ChromaticSignals.withDustSignalsSuppressed(channel,
                            () -> strongestExternalSignal(level, pos, state, support, faceState, channel));
                    int wire = strongestConnectedWire(level, pos, state, support, faceState, channel);
                    int next = Math.max(external, Math.max(0, wire - 1));
                    passChanged |= traces.setPower(support, channel, next);
                }
            }
            changed |= passChanged;
            if (!passChanged) break;
        }
        if (changed) {
            // Carrier data is synced once after all passes instead of once per pass.
            carrier.chromaticRedstone$sync();
            if (MountedDiode.compatibleBlock(state) instanceof MountedDiode diode
                    && traces.contains(diode.inputDirection(state))) {
                // Let the hosted diode re-read its input on the next tick.
                level.scheduleTick(pos, state.getBlock(), 1);
            }
        }
        return changed;
    }

    /**
     * Wakes everything that may read this position. It updates pos and the neighbours of each
     * adjacent block, as vanilla wire does, then the diagonal positions where a wire can step up
     * or down. After that it refreshes diode corner inputs for each face and rebuilds adjacent
     * vanilla wire directly.
     */
    private static void notifyWireNeighbors(Level level, BlockPos pos) {
        Block source = level.getBlockState(pos).getBlock();
        level.updateNeighborsAt(pos, source);
        for (Direction direction : ALL_DIRECTIONS) {
            level.updateNeighborsAt(pos.relative(direction), source);
        }
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos adjacent = pos.relative(direction);
            if (level.getBlockState(adjacent).isRedstoneConductor(level, adjacent)) {
                // A wire climbing a raised block receives its power there.
                level.updateNeighborsAt(adjacent.above(), source);
            } else {
                // Otherwise a wire next to it may step down into the gap below.
                level.updateNeighborsAt(adjacent.below(), source);
            }
        }
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof ChromaticDustBlock) {
            for (Direction support : occupiedSupports(state)) {
                // A mounted diode on a corner may take its input from this face, so it is
                // refreshed with the face's mask bits.
                MountedDiode.refreshCornerInputs(level, pos, support,
                        maskOnSupport(level, pos, state, support).bits(), source);
            }
        } else if (level.getBlockEntity(pos) instanceof MountedTraceCarrier carrier) {
            MountedTraceData traces = carrier.chromaticRedstone$traces();
            for (Direction support : ALL_DIRECTIONS) {
                if (traces.contains(support)) {
                    MountedDiode.refreshCornerInputs(level, pos, support,
                            traces.mask(support).bits(), source);
                }
            }
        }
        refreshAdjacentRedstone(level, pos);
    }

    /**
     * Resyncs a position and its neighbouring traces after its trace layout changed.
     */
    public static void traceTopologyChanged(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Clients redraw this position before neighbours react.
        level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        notifyWireNeighbors(level, pos);
        for (Direction direction : ALL_DIRECTIONS) {
            BlockPos neighborPos = pos.relative(direction);
            BlockState neighbor = level.getBlockState(neighborPos);
            // Neighbouring traces and vanilla wire draw their arms from this layout, so they are
            // resent too.
            if (neighbor.getBlock() instanceof ChromaticDustBlock
                    || neighbor.getBlock() instanceof RedStoneWireBlock
                    || level.getBlockEntity(neighborPos) instanceof MountedTraceCarrier) {
                level.sendBlockUpdated(neighborPos, neighbor, neighbor, Block.UPDATE_CLIENTS);
            }
            // Only trace hosts are re-run; vanilla wire was already handled by
            // notifyWireNeighbors.
            if (neighbor.getBlock() instanceof ChromaticDustBlock
                    || level.getBlockEntity(neighborPos) instanceof MountedTraceCarrier) {
                refreshAt(level, neighborPos);
            }
        }
    }

    private static void refreshAdjacentRedstone(Level level, BlockPos pos) {
        // Rebuild the connection state and power of nearby vanilla wires directly.
        for (Direction direction : ALL_DIRECTIONS) refreshVanillaWire(level, pos.relative(direction));
        // Positions where vanilla wire steps up or down next to this one.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos adjacent = pos.relative(direction);
            refreshVanillaWire(level, adjacent.above());
            refreshVanillaWire(level, adjacent.below());
        }
    }

    /**
     * Calls the vanilla wire's connection and power logic through a mixin invoker on the shared
     * REDSTONE_WIRE instance. The connection state is written with client updates only, then the
     * power is recomputed on the new state.
     */
    private static void refreshVanillaWire(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof RedStoneWireBlock) {
            RedStoneWireBlockInvoker wire = (RedStoneWireBlockInvoker) Blocks.REDSTONE_WIRE;
            BlockState connected = wire.chromaticRedstone$getConnectionState(level, state, pos);
            if (connected != state) level.setBlock(pos, connected, Block.UPDATE_CLIENTS);
            wire.chromaticRedstone$updatePowerStrength(level, pos, connected);
        }
    }

    /**
     * Collects full-strength sources for one face and channel. These are a mounted diode corner
     * output, the block behind the support (or the hosted diode's own output when it points at the
     * support), and each plane neighbour that an arm of this face reaches, except the hosted
     * diode's output side.
     */
    private static int strongestExternalSignal(Level level, BlockPos pos, BlockState hostState,
                Direction support, BlockState faceState, SignalChannel channel) {
        int strongest = MountedDiode.cornerOutput(level, pos, support, channel);
        Direction hostedDiodeOutput = MountedDiode.compatibleBlock(hostState) instanceof MountedDiode diode
                ? diode.outputDirection(hostState) : null;
        if (hostedDiodeOutput == support) {
            strongest = Math.max(strongest, DiodeSignals.output(level, pos, channel));
        } else {
            strongest = Math.max(strongest, externalSignal(level, pos.relative(support), support, channel));
        }
        for (Direction direction : planeDirections(support)) {
            if (faceConnectsToward(faceState, support, direction) && direction != hostedDiodeOutput) {
                strongest = Math.max(strongest, externalSignal(level, pos.relative(direction), direction, channel));
            }
        }
        return strongest;
    }

    private static int externalSignal(Level level, BlockPos sourcePos, Direction from, SignalChannel channel) {
        BlockState source = level.getBlockState(sourcePos);
        // Wires of either kind count as zero here, so wire power enters only through
        // strongestConnectedWire with its one-step decay.
        if (source.getBlock() instanceof ChromaticDustBlock || source.getBlock() instanceof RedStoneWireBlock) return 0;
        return ChromaticSignals.signal(level, sourcePos, from, channel);
    }

    /**
     * Finds the strongest wire power feeding one face, which the caller then lowers by one. It
     * reads sibling faces on this position, the same-plane neighbour, the wrap-around corner, and
     * step-up or step-down targets. Paths that would run into a mounted diode or the hosted
     * diode's output corner are skipped.
     */
    private static int strongestConnectedWire(Level level, BlockPos pos, BlockState state,
                Direction support, BlockState faceState, SignalChannel channel) {
        int strongest = 0;
        // The hosted diode's output side and its corner are only excluded when this position is a
        // carrier holding traces around the diode.
        Direction hostedDiodeOutput = MountedDiode.compatibleBlock(state) instanceof MountedDiode diode
                && level.getBlockEntity(pos) instanceof MountedTraceCarrier
                ? diode.outputDirection(state) : null;
        boolean hostedDiode = hostedDiodeOutput != null;
        BlockPos hostedOutputCorner = MountedDiode.compatibleBlock(state)
                instanceof MountedDiode outputDiode
                && level.getBlockEntity(pos) instanceof MountedTraceCarrier
                ? pos.relative(outputDiode.outputDirection(state)).relative(outputDiode.supportDirection(state))
                : null;
        // Sibling faces join this face at an inner edge. The same face and the opposite face can
        // never meet one, so they are excluded.
        if (level.getBlockEntity(pos) instanceof ChromaticDustBlockEntity self) {
            for (Direction other : occupiedSupports(state)) {
                if (other != support && other != support.getOpposite()
                        && faceConnectsToward(faceState, support, other)) {
                    strongest = Math.max(strongest, self.power(other, channel));
                }
            }
        } else if (level.getBlockEntity(pos) instanceof MountedTraceCarrier carrier) {
            MountedTraceData traces = carrier.chromaticRedstone$traces();
            for (Direction other : ALL_DIRECTIONS) {
                if (traces.contains(other) && other != support && other != support.getOpposite()
                        && faceConnectsToward(faceState, support, other)) {
                    strongest = Math.max(strongest, traces.power(other, channel));
                }
            }
        }
        for (Direction direction : planeDirections(support)) {
            if (faceConnectsToward(faceState, support, direction) && direction != hostedDiodeOutput) {
                strongest = Math.max(strongest, wirePower(level, pos.relative(direction), support, channel));
                // The trace wrapping around the outer edge of the support: for a floor face with
                // arm NORTH, this is a wall trace on the south face of the block diagonally below
                // to the north.
                BlockPos corner = pos.relative(direction).relative(support);
                if (!(MountedDiode.compatibleBlock(level.getBlockState(corner)) instanceof MountedDiode)) {
                    strongest = Math.max(strongest, wirePower(level, corner, direction.getOpposite(), channel));
                }
                BlockPos adjacent = pos.relative(direction);
                BlockState adjacentState = level.getBlockState(adjacent);
                if (!(MountedDiode.compatibleBlock(adjacentState) instanceof MountedDiode)) {
                    BlockPos openSide = pos.relative(support.getOpposite());
                    // A step onto a raised neighbour needs the space opposite the support to be
                    // free of a conductor, as with vanilla wire.
                    boolean openAway = !level.getBlockState(openSide)
                            .isRedstoneConductor(level, openSide);
                    // Step away: with a floor face and a solid block to the north, this reads the
                    // wire on top of that block (north then up).
                    if (!hostedDiode && adjacentState.isRedstoneConductor(level, adjacent)
                            && openAway) {
                        BlockPos target = adjacent.relative(support.getOpposite());
                        if (!target.equals(hostedOutputCorner)
                                && !(MountedDiode.compatibleBlock(level.getBlockState(target))
                                instanceof MountedDiode)
                                && !stepSuppressed(level, pos, support, direction, target)) {
                            strongest = Math.max(strongest,
                                    wirePower(level, target, support, channel));
                        }
                    } else if (!hostedDiode && !adjacentState.isRedstoneConductor(level, adjacent)) {
                        BlockPos target = adjacent.relative(support);
                        if (!target.equals(hostedOutputCorner)
                                && !(MountedDiode.compatibleBlock(level.getBlockState(target))
                                instanceof MountedDiode)
                                && !stepSuppressed(level, target, support,
                                direction.getOpposite(), pos)) {
                            strongest = Math.max(strongest,
                                    wirePower(level, target, support, channel));
                        }
                    }
                }
            }
        }
        return strongest;
    }

    /**
     * Companion handlers are asked first, and a negative answer means they do not handle this
     * block. After that come this mod's dust faces, then carrier traces that carry the channel,
     * and last vanilla wire, which counts only as a red floor trace.
     */
    private static int wirePower(Level level, BlockPos pos, Direction support, SignalChannel channel) {
        BlockState state = level.getBlockState(pos);
        int companion = CompanionSignals.foreignWirePower(level, pos, state, support, channel);
        if (companion >= 0) return companion;
        Block block = state.getBlock();
        if (block instanceof ChromaticDustBlock && occupiesSupport(state, support)
                && level.getBlockEntity(pos) instanceof ChromaticDustBlockEntity blockEntity) {
            return blockEntity.power(support, channel);
        }
        if (level.getBlockEntity(pos) instanceof MountedTraceCarrier carrier) {
            MountedTraceData traces = carrier.chromaticRedstone$traces();
            if (traces.contains(support) && traces.mask(support).contains(channel)) {
                return traces.power(support, channel);
            }
        }
        if (support == Direction.DOWN && channel == SignalChannel.RED && block instanceof RedStoneWireBlock) {
            return state.getValue(RedStoneWireBlock.POWER);
        }
        return 0;
    }

    /** Power of the trace at {@code pos} on {@code support} for the given channel. */
    public static int powerOnSupport(Level level, BlockPos pos, Direction support, SignalChannel channel) {
        return wirePower(level, pos, support, channel);
    }

    /**
     * Whether a trace on {@code support} at {@code pos} carries {@code channel}.
     * Companion components are asked first.
     */
    public static boolean hasChannelOnSupport(BlockGetter level, BlockPos pos, Direction support,
                SignalChannel channel) {
        BlockState state = level.getBlockState(pos);
        int companion = CompanionSignals.foreignHasChannel(level, pos, state, support, channel);
        // A negative companion answer means unhandled; zero means no and any positive value means
        // yes.
        if (companion >= 0) return companion != 0;
        // Faces disabled in config carry nothing.
        if (!supportEnabled(support)) return false;
        if (state.getBlock() instanceof ChromaticDustBlock && occupiesSupport(state, support)) {
            return maskOnSupport(level, pos, state, support).contains(channel);
        }
        if (level.getBlockEntity(pos) instanceof MountedTraceCarrier carrier) {
            MountedTraceData traces = carrier.chromaticRedstone$traces();
            return traces.contains(support) && traces.mask(support).contains(channel);
        }
        return false;
    }

    public static void dropAttachedTraces(Level level, BlockPos pos) {
        // Server only; pops one item for each face stored on the carrier.
        if (level.isClientSide
                || !(level.getBlockEntity(pos) instanceof MountedTraceCarrier carrier)) return;
        MountedTraceData traces = carrier.chromaticRedstone$traces();
        if (traces.isEmpty()) return;
        for (Direction support : ALL_DIRECTIONS) {
            if (traces.contains(support)) {
                ItemStack drop = dropForMaterial(traces.mask(support), traces.waterproof(support),
                        traces.block(support).asItem());
                popResource(level, pos, drop);
            }
        }
    }

    private static boolean isNeutralActivator(Block block) {
        // Blocks that act as plain switches and are not tied to any channel.
        return block instanceof LeverBlock
                || block instanceof ButtonBlock
                || block instanceof BasePressurePlateBlock;
    }

    /** Updates all four cardinal arms for the world-oriented support plane. */
    private BlockState connectionState(BlockGetter level, BlockPos pos, BlockState state) {
        // Arm rules: with no connection a stored dot stays a dot and anything else becomes a full
        // cross. With exactly one connection the arm is extended into a straight line unless the
        // far side is blocked. With two or more, the arms are exactly the connected sides. For
        // example, a floor trace whose only connection is north ends up with north and south.
        boolean keepDot = isDot(state);
        Direction surface = state.getValue(SUPPORTS).primary();
        Direction[] directions = planeDirections(surface);
        // Sample each plane neighbour once, then derive the four arms.
        Connection northConnection = connectionAt(level, pos, state, directions[0]);
        Connection eastConnection = connectionAt(level, pos, state, directions[1]);
        Connection southConnection = connectionAt(level, pos, state, directions[2]);
        Connection westConnection = connectionAt(level, pos, state, directions[3]);
        boolean north = northConnection != Connection.NONE;
        boolean east = eastConnection != Connection.NONE;
        boolean south = southConnection != Connection.NONE;
        boolean west = westConnection != Connection.NONE;
        // Counting decides between the dot or cross, single-arm and free-form cases.
        int connections = (north ? 1 : 0) + (east ? 1 : 0) + (south ? 1 : 0) + (west ? 1 : 0);
        if (connections == 0 && keepDot) {
            north = east = south = west = false;
        } else if (connections == 0) {
            north = east = south = west = true;
        } else if (connections == 1) {
            // A single arm is extended into a straight line. On wall faces a
            // turn-only arm is not extended.
            if (north || south) {
                if (north && (northConnection != Connection.TURN
                        || surface.getAxis() == Direction.Axis.Y)
                        && canExtendLineToward(level, pos, surface, directions[2])) {
                    south = true;
                }
                if (south && (southConnection != Connection.TURN
                        || surface.getAxis() == Direction.Axis.Y)
                        && canExtendLineToward(level, pos, surface, directions[0])) {
                    north = true;
                }
            } else {
                if (east && (eastConnection != Connection.TURN
                        || surface.getAxis() == Direction.Axis.Y)
                        && canExtendLineToward(level, pos, surface, directions[3])) {
                    west = true;
                }
                if (west && (westConnection != Connection.TURN
                        || surface.getAxis() == Direction.Axis.Y)
                        && canExtendLineToward(level, pos, surface, directions[1])) {
                    east = true;
                }
            }
        }
        return state.setValue(NORTH, north)
                .setValue(EAST, east)
                .setValue(SOUTH, south)
                .setValue(WEST, west);
    }

    /**
     * A single arm is not extended toward a side holding an incompatible block or a trace on the
     * same support; that trace already failed to connect, since this side had no connection.
     */
    private boolean canExtendLineToward(BlockGetter level, BlockPos pos, Direction surface, Direction direction) {
        return !isIncompatibleAt(level, pos, surface, direction)
                && !hasDisconnectedTraceToward(level, pos, surface, direction);
    }

    private static boolean hasDisconnectedTraceToward(BlockGetter level, BlockPos pos,
                Direction surface, Direction direction) {
        BlockPos adjacent = pos.relative(direction);
        return hasTraceOnSupport(level, adjacent, surface);
    }

    /**
     * Vanilla wire counts only as a floor trace.
     */
    private static boolean hasTraceOnSupport(BlockGetter level, BlockPos pos, Direction support) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof ChromaticDustBlock) return occupiesSupport(state, support);
        if (state.getBlock() instanceof RedStoneWireBlock) return support == Direction.DOWN;
        return level.getBlockEntity(pos) instanceof MountedTraceCarrier carrier
                && carrier.chromaticRedstone$traces().contains(support);
    }

    private BlockState crossState() {
        return defaultBlockState()
                .setValue(NORTH, true)
                .setValue(EAST, true)
                .setValue(SOUTH, true)
                .setValue(WEST, true);
    }

    /** Connection state of this block at {@code pos}, starting from a dot or a cross. */
    public BlockState stateForReplacement(BlockGetter level, BlockPos pos, boolean keepDot) {
        return connectionState(level, pos, keepDot ? defaultBlockState() : crossState());
    }

    /**
     * Connection state of a trace of this block mounted on {@code support},
     * with the given waterlogging.
     */
    public BlockState mountedState(BlockGetter level, BlockPos pos, Direction support,
                boolean waterlogged, boolean keepDot) {
        // WATER_SOURCE follows the waterlogged flag, so a waterlogged mounted trace also counts as
        // standing in a water source.
        BlockState base = keepDot ? defaultBlockState() : crossState();
        base = base.setValue(SUPPORTS, TraceFaces.of(support))
                .setValue(WATERLOGGED, waterlogged)
                .setValue(HydrophobicWaterlogging.WATER_SOURCE, waterlogged);
        return connectionState(level, pos, base);
    }

    /**
     * Adds {@code support} to the state when that face is enabled, not yet
     * occupied and the result can survive; otherwise returns null.
     */
    public BlockState withAdditionalSupport(BlockGetter level, BlockPos pos, BlockState state,
                Direction support) {
        // Checks survival of the combined state before recomputing arms, so a face without sturdy
        // support is rejected outright.
        if (!supportEnabled(support) || occupiesSupport(state, support)) return null;
        BlockState result = state.setValue(SUPPORTS, state.getValue(SUPPORTS).with(support));
        return canSurvive(result, (LevelReader) level, pos) ? connectionState(level, pos, result) : null;
    }

    /**
     * First occupied support other than the primary one, or null.
     */
    @Deprecated
    public static Direction secondarySupport(BlockState state) {
        // First in Direction.values() order (DOWN, UP, NORTH, SOUTH, WEST, EAST), skipping the
        // primary face.
        for (Direction support : ALL_DIRECTIONS) {
            if (support != state.getValue(SUPPORTS).primary() && occupiesSupport(state, support)) return support;
        }
        return null;
    }

    public static boolean occupiesSupport(BlockState state, Direction support) {
        // Returns false for any other block, so callers can pass any state.
        if (!(state.getBlock() instanceof ChromaticDustBlock)) return false;
        return state.getValue(SUPPORTS).contains(support);
    }

    public static Set<Direction> occupiedSupports(BlockState state) {
        // Only valid for states that have the SUPPORTS property.
        return state.getValue(SUPPORTS).directions();
    }

    public static int occupiedFaceCount(BlockState state) {
        return occupiedSupports(state).size();
    }

    public static boolean supportEnabled(Direction support) {
        // Floor traces are always allowed; ceiling and wall traces depend on their config
        // switches.
        if (support == Direction.DOWN) return true;
        if (support == Direction.UP) return ChromaticConfig.ceilingRedstoneEnabled();
        return ChromaticConfig.verticalRedstoneEnabled();
    }

    /**
     * Removes one support face; returns air when no face remains.
     */
    public BlockState withoutSupport(BlockGetter level, BlockPos pos, BlockState state, Direction removedSupport) {
        if (!occupiesSupport(state, removedSupport)) return state;
        TraceFaces remaining = state.getValue(SUPPORTS).without(removedSupport);
        // No face left means the position becomes air.
        if (remaining == null) return Blocks.AIR.defaultBlockState();
        return connectionState(level, pos, state.setValue(SUPPORTS, remaining));
    }

    /** Checks the adjacent block and the blocks above and below it. */
    private boolean isIncompatibleAt(BlockGetter level, BlockPos pos, Direction surface, Direction direction) {
        // The blocks above and below the side neighbour matter because a line could otherwise step
        // up or down into them.
        BlockPos adjacent = pos.relative(direction);
        if (isIncompatible(level, adjacent, level.getBlockState(adjacent), surface, direction)) return true;
        if (isIncompatible(level, adjacent.above(), level.getBlockState(adjacent.above()), surface, direction)) {
            return true;
        }
        return isIncompatible(level, adjacent.below(), level.getBlockState(adjacent.below()), surface, direction);
    }

    private boolean isIncompatible(BlockGetter level, BlockPos otherPos, BlockState state, Direction surface,
                Direction directionFromDust) {
        // Another dust block is compatible when any of its faces shares a channel with this
        // block's mask. For example, mask bits 010 against a face with 101 gives 0, so it is
        // incompatible.
        if (state.getBlock() instanceof ChromaticDustBlock) {
            for (Direction support : occupiedSupports(state)) {
                if ((maskOnSupport(level, otherPos, state, support).bits() & mask.bits()) != 0) return false;
            }
            return true;
        }
        ChannelMask chromatic = ChromaticFocusedCompat.dustMask(state);
        if (chromatic != null) return (chromatic.bits() & mask.bits()) == 0;
        ChannelMask waterproof = WaterproofRedstoneCompat.dustMask(state);
        if (waterproof != null) return (waterproof.bits() & mask.bits()) == 0;
        if (state.getBlock() instanceof RedStoneWireBlock) return !mask.contains(SignalChannel.RED);
        // A mounted diode on another plane never blocks extension; other diodes block unless their
        // endpoint accepts this mask from this side.
        if (state.getBlock() instanceof DiodeBlock && level instanceof Level realLevel) {
            if (MountedDiode.compatibleBlock(state) instanceof MountedDiode mounted
                    && mounted.supportDirection(state) != surface) return false;
            return !DiodeSignals.endpointAccepts(realLevel, otherPos, state, directionFromDust, mask.bits());
        }
        return false;
    }

    /**
     * Sorts one plane side into TURN (another face on this position), SIDE (a connection to a
     * neighbour, directly, around the corner, or by a step) or NONE. self may be a trial state
     * holding only the face being drawn, so stored, the real state in the world, is also checked
     * for the other faces.
     */
    private Connection connectionAt(BlockGetter level, BlockPos pos, BlockState self, Direction direction) {
        Direction surface = self.getValue(SUPPORTS).primary();
        BlockPos adjacent = pos.relative(direction);
        BlockState adjacentState = level.getBlockState(adjacent);
        BlockState stored = level.getBlockState(pos);
        boolean hostedDiode = MountedDiode.compatibleBlock(stored) instanceof MountedDiode;
        boolean storedTurn = stored.getBlock() instanceof ChromaticDustBlock
                && occupiesSupport(stored, surface)
                && occupiesSupport(stored, direction)
                && (maskOnSupport(level, pos, stored, surface).bits() & mask.bits()) != 0
                && (maskOnSupport(level, pos, stored, direction).bits() & mask.bits()) != 0;
        boolean mountedTurn = level.getBlockEntity(pos) instanceof MountedTraceCarrier carrier
                && carrier.chromaticRedstone$traces().contains(surface)
                && carrier.chromaticRedstone$traces().contains(direction)
                && (carrier.chromaticRedstone$traces().mask(surface).bits() & mask.bits()) != 0
                && (carrier.chromaticRedstone$traces().mask(direction).bits() & mask.bits()) != 0;
        // A face of this block on the neighbouring support counts as a turn.
        if (storedTurn || occupiesSupport(self, direction) || mountedTurn) return Connection.TURN;
        // A carrier on the same support that shares a channel connects directly.
        if (mountedTraceConnects(level, adjacent, surface)) return Connection.SIDE;
        if (connectsTo(level, adjacent, adjacentState, direction, surface)) return Connection.SIDE;
        // Follow the plane corner around an obstructing vertical wall.
        BlockPos aroundCorner = adjacent.relative(surface);
        BlockState cornerState = level.getBlockState(aroundCorner);
        if (MountedDiode.compatibleBlock(cornerState) instanceof MountedDiode) {
            if (MountedDiode.connectsCornerEndpoint(level, aroundCorner, pos, surface, mask.bits())) {
                return Connection.SIDE;
            }
        } else if (cornerState.getBlock() instanceof ChromaticDustBlock
                && occupiesSupport(cornerState, direction.getOpposite())
                && connectsTo(level, aroundCorner, cornerState, direction, direction.getOpposite())) {
            return Connection.SIDE;
        }
        // For a wall face with direction UP, the corner is the block above the wall block, so
        // vanilla wire lying on top of the wall connects to the wall trace.
        if (cornerState.getBlock() instanceof RedStoneWireBlock
                && direction.getOpposite() == Direction.DOWN && mask.contains(SignalChannel.RED)) {
            return Connection.SIDE;
        }
        // Like classic redstone, step up or down onto adjacent supported wires.
        BlockPos openSide = pos.relative(surface.getOpposite());
        boolean openAway = !level.getBlockState(openSide).isRedstoneConductor(level, openSide);
        // The side block must be able to hold a trace on its face pointing away from the support:
        // a trapdoor, a sturdy face or a hopper.
        boolean supported = adjacentState.getBlock() instanceof TrapDoorBlock
                || adjacentState.isFaceSturdy(level, adjacent, surface.getOpposite())
                || adjacentState.is(Blocks.HOPPER);
        BlockPos awayAdjacent = adjacent.relative(surface.getOpposite());
        if (!hostedDiode && !(MountedDiode.compatibleBlock(adjacentState) instanceof MountedDiode)
                && openAway && supported
                && !stepSuppressed(level, pos, surface, direction, awayAdjacent)) {
            BlockState awayState = level.getBlockState(awayAdjacent);
            if (MountedDiode.compatibleBlock(awayState) instanceof MountedDiode) {
                if (MountedDiode.connectsCornerEndpoint(level, awayAdjacent, pos, surface, mask.bits())) {
                    return Connection.SIDE;
                }
            } else if (connectsTo(level, awayAdjacent, awayState, direction, surface)) {
                return Connection.SIDE;
            }
        }
        // Stepping toward the support needs the side block not to be a conductor, or the step
        // would pass through it.
        if (!hostedDiode && !(MountedDiode.compatibleBlock(adjacentState) instanceof MountedDiode)
                && !adjacentState.isRedstoneConductor(level, adjacent)) {
            BlockPos towardAdjacent = adjacent.relative(surface);
            if (!stepSuppressed(level, towardAdjacent, surface, direction.getOpposite(), pos)) {
                BlockState towardState = level.getBlockState(towardAdjacent);
                if (MountedDiode.compatibleBlock(towardState) instanceof MountedDiode) {
                    if (MountedDiode.connectsCornerEndpoint(level, towardAdjacent, pos, surface, mask.bits())) {
                        return Connection.SIDE;
                    }
                } else if (connectsTo(level, towardAdjacent, towardState, direction, surface)) {
                    return Connection.SIDE;
                }
            }
        }
        return Connection.NONE;
    }

    /**
     * Checks run in a fixed order and the first match decides. Traces and this mod's dust come
     * first, then other mods' dusts (floor only), channel blocks by shared channel on any surface,
     * companion components, vanilla wire, diodes, observers, switches, links and filters. Last
     * come generic blocks.
     */
    private boolean connectsTo(BlockGetter level, BlockPos otherPos, BlockState other, Direction directionFromDust,
                Direction surface) {
        if (mountedTraceConnects(level, otherPos, surface)) return true;
        if (other.getBlock() instanceof ChromaticDustBlock) {
            return occupiesSupport(other, surface)
                    && (maskOnSupport(level, otherPos, other, surface).bits() & mask.bits()) != 0;
        }
        ChannelMask chromatic = ChromaticFocusedCompat.dustMask(other);
        // Dust from the compat modules lies only on floors, so it connects only to floor traces.
        if (chromatic != null) return surface == Direction.DOWN && (chromatic.bits() & mask.bits()) != 0;
        ChannelMask waterproof = WaterproofRedstoneCompat.dustMask(other);
        if (waterproof != null) return surface == Direction.DOWN && (waterproof.bits() & mask.bits()) != 0;
        if (other.getBlock() instanceof ChromaticTorchBlock torch) return (torch.mask().bits() & mask.bits()) != 0;
        if (other.getBlock() instanceof ChromaticWallTorchBlock wallTorch) {
            return (wallTorch.mask().bits() & mask.bits()) != 0;
        }
        if (other.getBlock() instanceof ChromaticCeilingTorchBlock ceilingTorch) {
            return (ceilingTorch.mask().bits() & mask.bits()) != 0;
        }
        if (other.getBlock() instanceof ChromaticTargetBlock target) return (target.mask().bits() & mask.bits()) != 0;
        if (other.getBlock() instanceof ChromaticSignalBlock signalBlock) {
            return (signalBlock.mask().bits() & mask.bits()) != 0;
        }
        int companionMask = CompanionSignals.foreignComponentMask(other);
        // A negative companion mask means the block is not a companion component.
        if (companionMask >= 0) return (companionMask & mask.bits()) != 0;
        if (other.getBlock() instanceof RedStoneWireBlock) {
            // Vanilla wire only connects to floor traces.
            return surface == Direction.DOWN && mask.contains(SignalChannel.RED);
        }
        if (other.getBlock() instanceof DiodeBlock && other.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            // Mounted diodes connect only on their own support plane; other
            // diodes only to floor traces.
            if (MountedDiode.compatibleBlock(other) instanceof MountedDiode mounted
                    && mounted.supportDirection(other) != surface) return false;
            if (!(MountedDiode.compatibleBlock(other) instanceof MountedDiode)
                    && surface != Direction.DOWN) return false;
            return DiodeSignals.endpointAccepts(level, otherPos, other, directionFromDust, mask.bits());
        }
        if (other.getBlock() instanceof ObserverBlock && other.hasProperty(BlockStateProperties.FACING)) {
            // Observers connect only on their output side.
            return directionFromDust == other.getValue(BlockStateProperties.FACING);
        }
        // Levers, buttons and pressure plates connect to floor traces only.
        if (isNeutralActivator(other.getBlock())) return surface == Direction.DOWN;
        if (CreateRedstoneLinkCompat.isLink(other)) return true;
        if (level instanceof Level realLevel) {
            ComponentFilter filter = FilterManager.get(realLevel, otherPos);
            if (filter != null) {
                // A filter's output mask applies to signal sources and its input mask to
                // consumers; a mask of 0 means no restriction.
                int endpointMask = other.isSignalSource() ? Byte.toUnsignedInt(filter.outputMask())
                        : Byte.toUnsignedInt(filter.inputMask());
                return endpointMask == 0 || (endpointMask & mask.bits()) != 0;
            }
        }
        // Non-source blocks decide for themselves; any other signal source connects only to traces
        // carrying red.
        if (!other.isSignalSource()) return other.canRedstoneConnectTo(level, otherPos, directionFromDust);
        return mask.contains(SignalChannel.RED);
    }

    private boolean mountedTraceConnects(BlockGetter level, BlockPos pos, Direction support) {
        if (!(level.getBlockEntity(pos) instanceof MountedTraceCarrier carrier)) return false;
        MountedTraceData traces = carrier.chromaticRedstone$traces();
        return traces.contains(support) && (traces.mask(support).bits() & mask.bits()) != 0;
    }

    /**
     * Maps world horizontal directions to arm properties, reading the arms as floor arms; UP and
     * DOWN throw.
     */
    private static BooleanProperty property(Direction direction) {
        return switch (direction) {
            case NORTH -> NORTH;
            case EAST -> EAST;
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            default -> throw new IllegalArgumentException("Not horizontal: " + direction);
        };
    }

    private static Direction[] planeDirections(Direction support) { return PLANE_DIRECTIONS[support.ordinal()]; }

    /**
     * Offsets listed as { first, second, opposite-first, opposite-second }.
     * Floor and ceiling supports use north, east, south, west; wall supports
     * use up, right, down, left as seen facing the wall.
     */
    private static Direction[][] createPlaneDirections() {
        // Example: support NORTH gives {UP, EAST, DOWN, WEST} and support EAST gives {UP, SOUTH,
        // DOWN, NORTH}. Entries 0 to 3 are stored in the NORTH, EAST, SOUTH and WEST properties.
        Direction[][] result = new Direction[ALL_DIRECTIONS.length][];
        for (Direction support : ALL_DIRECTIONS) {
            if (support.getAxis() == Direction.Axis.Y) {
                result[support.ordinal()] = new Direction[] {
                        Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST
                };
            } else {
                Direction right = switch (support) {
                    case NORTH -> Direction.EAST;
                    case EAST -> Direction.SOUTH;
                    case SOUTH -> Direction.WEST;
                    case WEST -> Direction.NORTH;
                    default -> throw new IllegalStateException("Unexpected vertical support");
                };
                result[support.ordinal()] = new Direction[] {
                        Direction.UP, right, Direction.DOWN, right.getOpposite()
                };
            }
        }
        return result;
    }

    /**
     * Inverse of planeDirections for the primary face. With primary NORTH, world UP maps to the
     * NORTH property and world DOWN to SOUTH. Directions outside the plane give null.
     */
    private static BooleanProperty property(BlockState state, Direction worldDirection) {
        Direction[] directions = planeDirections(state.getValue(SUPPORTS).primary());
        if (worldDirection == directions[0]) return NORTH;
        if (worldDirection == directions[1]) return EAST;
        if (worldDirection == directions[2]) return SOUTH;
        if (worldDirection == directions[3]) return WEST;
        return null;
    }

    /** Whether a stored plane connection exits at a world-oriented direction. */
    private static boolean faceConnectsToward(BlockState faceState, Direction support, Direction outward) {
        // Checking the plane first keeps property() from being asked about the support axis.
        if (!isInPlane(support, outward)) return false;
        BooleanProperty connection = property(faceState, outward);
        return connection != null && faceState.getValue(connection);
    }

    /**
     * Whether the face on {@code support} emits toward {@code queryDirection}:
     * never into its support, always away from it, otherwise along its arms.
     */
    private static boolean faceEmitsToward(BlockState faceState, Direction support, Direction queryDirection) {
        if (queryDirection == support) return false;
        if (queryDirection == support.getOpposite()) return true;
        // The arm opposite the query direction decides: a floor face queried with NORTH emits only
        // when its SOUTH arm is set.
        return faceConnectsToward(faceState, support, queryDirection.getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape result = Shapes.empty();
        for (Direction support : occupiedSupports(state)) {
            // Only a floor primary face has a detailed arm shape; every other face uses a
            // full-face slab one sixteenth thick.
            if (support == state.getValue(SUPPORTS).primary() && support == Direction.DOWN) {
                // Arm bits form the cache key: north and east give 1 | 2 = 3.
                int key = (state.getValue(NORTH) ? 1 : 0)
                        | (state.getValue(EAST) ? 2 : 0)
                        | (state.getValue(SOUTH) ? 4 : 0)
                        | (state.getValue(WEST) ? 8 : 0);
                result = Shapes.or(result, CACHED_SHAPES[key]);
            } else {
                result = Shapes.or(result, mountedShape(support));
            }
        }
        return result.optimize();
    }

    private static VoxelShape mountedShape(Direction support) {
        return switch (support) {
            case NORTH -> box(0.0, 0.0, 0.0, 16.0, 16.0, 1.0);
            case EAST -> box(15.0, 0.0, 0.0, 16.0, 16.0, 16.0);
            case SOUTH -> box(0.0, 0.0, 15.0, 16.0, 16.0, 16.0);
            case WEST -> box(0.0, 0.0, 0.0, 1.0, 16.0, 16.0);
            case UP -> box(0.0, 15.0, 0.0, 16.0, 16.0, 16.0);
            case DOWN -> box(0.0, 0.0, 0.0, 16.0, 1.0, 16.0);
        };
    }

    /** Combined shape of the faces set in {@code faceBits}, one bit per direction ordinal. */
    public static VoxelShape traceShape(int faceBits) {
        // Bits follow Direction ordinals (DOWN 0, UP 1, NORTH 2, SOUTH 3, WEST 4, EAST 5), so
        // floor plus north wall is 1 + 4 = 5.
        VoxelShape result = Shapes.empty();
        for (Direction support : ALL_DIRECTIONS) {
            if ((faceBits & (1 << support.ordinal())) != 0) result = Shapes.or(result, mountedShape(support));
        }
        return result.optimize();
    }

    /**
     * Connection state of the face on {@code support}, used by rendering and
     * by signal checks.
     */
    public BlockState renderStateForSupport(BlockGetter level, BlockPos pos, Direction support) {
        // Builds a state holding only this face, with arms worked out against the world. The call
        // is handed to the block matching that face's material, so channel checks use the face's
        // own mask.
        BlockState stored = level.getBlockState(pos);
        ChromaticDustBlock faceDust = blockOnSupport(level, pos, stored, support);
        if (faceDust != this) return faceDust.renderStateForSupport(level, pos, support);
        // A face stays a dot if it is stored as one.
        boolean keepDot = stored.getBlock() instanceof ChromaticDustBlock
                && stored.getValue(SUPPORTS).primary() == support && isDot(stored);
        if (level.getBlockEntity(pos) instanceof ChromaticDustBlockEntity blockEntity) {
            // A face also stays a dot when the block entity or carrier marks it as one.
            keepDot |= blockEntity.dotFace(support);
        } else if (level.getBlockEntity(pos) instanceof MountedTraceCarrier carrier) {
            keepDot |= carrier.chromaticRedstone$traces().dotFace(support);
        }
        BlockState base = keepDot ? defaultBlockState() : crossState();
        BlockState rendered = connectionState(level, pos, base.setValue(SUPPORTS, TraceFaces.of(support)));
        if (!keepDot && level.getBlockEntity(pos)
                instanceof ChromaticDustBlockEntity manualEntity
                && manualEntity.manualCornerFace(support)) {
            // A manual corner face draws as a full straight span.
            rendered = completeManualVerticalSpan(rendered);
        }
        return rendered;
    }

    /**
     * Completes a straight line for a manual corner: any up or down arm becomes both, and a single
     * side arm becomes both sides. Only east gives east and west; east and west together stay as
     * they are.
     */
    private static BlockState completeManualVerticalSpan(BlockState state) {
        boolean north = state.getValue(NORTH);
        boolean east = state.getValue(EAST);
        boolean south = state.getValue(SOUTH);
        boolean west = state.getValue(WEST);
        if (north || south) {
            return state.setValue(NORTH, true).setValue(SOUTH, true);
        }
        if (east != west) {
            return state.setValue(EAST, true).setValue(WEST, true);
        }
        return state;
    }

    /** Plane directions in which this face steps away from its support onto a connecting trace. */
    public Set<Direction> outwardStepDirections(BlockGetter level, BlockPos pos, Direction support) {
        // Lists the plane directions where this face steps up onto a raised neighbour and meets a
        // connecting trace. The result is empty for a hosted diode or when the space opposite the
        // support is a conductor.
        ChromaticDustBlock faceDust = blockOnSupport(level, pos, level.getBlockState(pos), support);
        if (faceDust != this) return faceDust.outwardStepDirections(level, pos, support);
        EnumSet<Direction> result = EnumSet.noneOf(Direction.class);
        if (MountedDiode.compatibleBlock(level.getBlockState(pos)) instanceof MountedDiode) {
            return result;
        }
        BlockPos openSide = pos.relative(support.getOpposite());
        boolean openAway = !level.getBlockState(openSide).isRedstoneConductor(level, openSide);
        if (!openAway) return result;
        for (Direction direction : planeDirections(support)) {
            // A direction whose neighbouring face on this position is a manual corner is not
            // checked for a step.
            if (!(level.getBlockEntity(pos) instanceof ChromaticDustBlockEntity blockEntity)
                    || !occupiesSupport(level.getBlockState(pos), direction)
                    || !blockEntity.manualCornerFace(direction)) {
                BlockPos adjacent = pos.relative(direction);
                BlockState adjacentState = level.getBlockState(adjacent);
                if (MountedDiode.compatibleBlock(adjacentState) instanceof MountedDiode) {
                    continue;
                }
                boolean supported = (adjacentState.getBlock() instanceof TrapDoorBlock
                        || adjacentState.isFaceSturdy(level, adjacent, support.getOpposite())
                        || adjacentState.is(Blocks.HOPPER));
                if (supported) {
                    BlockPos awayAdjacent = adjacent.relative(support.getOpposite());
                    if (!stepSuppressed(level, pos, support, direction, awayAdjacent)
                            && connectsTo(level, awayAdjacent,
                            level.getBlockState(awayAdjacent), direction, support)) {
                        result.add(direction);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sets or clears suppression of the automatic step connections leading
     * toward {@code explicitSupport}; returns whether any was found.
     */
    public boolean setAutomaticBridgeSuppressed(ServerLevel level, BlockPos pos, BlockState state,
                Direction explicitSupport, boolean suppressed) {
        // Looks for step connections from each occupied face toward explicitSupport, which is used
        // as a plane direction here. Each one found is marked on both endpoints with mirrored
        // directions. When suppressing, the endpoints also lose their dot flag, so they redraw
        // without the severed arm.
        ChromaticDustBlock faceDust = blockOnSupport(level, pos, state, explicitSupport);
        if (faceDust != this) {
            return faceDust.setAutomaticBridgeSuppressed(level, pos, state, explicitSupport, suppressed);
        }
        if (MountedDiode.compatibleBlock(state) instanceof MountedDiode) return false;
        boolean found = false;
        for (Direction support : occupiedSupports(state)) {
            if (support == explicitSupport || !isInPlane(support, explicitSupport)) continue;
            BlockPos adjacent = pos.relative(explicitSupport);
            BlockState adjacentState = level.getBlockState(adjacent);
            if (MountedDiode.compatibleBlock(adjacentState) instanceof MountedDiode) continue;
            BlockPos openSide = pos.relative(support.getOpposite());
            boolean openAway = !level.getBlockState(openSide).isRedstoneConductor(level, openSide);
            boolean supported = (adjacentState.getBlock() instanceof TrapDoorBlock
                    || adjacentState.isFaceSturdy(level, adjacent, support.getOpposite())
                    || adjacentState.is(Blocks.HOPPER));
            BlockPos target = adjacent.relative(support.getOpposite());
            if (openAway && supported
                    && !(MountedDiode.compatibleBlock(level.getBlockState(target))
                    instanceof MountedDiode)
                    && connectsTo(level, target, level.getBlockState(target), explicitSupport, support)) {
                found = true;
                setBridgeSuppressed(level, pos, support, explicitSupport, suppressed);
                setBridgeSuppressed(level, target, support, explicitSupport.getOpposite(), suppressed);
                if (suppressed) {
                    // Reset the shapes of both endpoints of the severed step.
                    setSeveredEndpointCross(level, pos, support);
                    setSeveredEndpointCross(level, target, support);
                }
            }
        }
        return found;
    }

    /**
     * For this mod's dust only the dot flag is cleared and synced. Vanilla wire has all four sides
     * reset and its connection state rebuilt, so it reconnects without the severed step.
     */
    private static void setSeveredEndpointCross(ServerLevel level, BlockPos pos, Direction support) {
        if (level.getBlockEntity(pos) instanceof ChromaticDustBlockEntity blockEntity) {
            if (blockEntity.setDotFace(support, false)) {
                blockEntity.requestModelDataUpdate();
                BlockState state = level.getBlockState(pos);
                level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
            }
            return;
        }
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof RedStoneWireBlock)) return;
        // Clear the vanilla wire's sides and let it reconnect.
        BlockState dot = state;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            dot = dot.setValue(RedStoneWireBlock.PROPERTY_BY_DIRECTION.get(direction), RedstoneSide.NONE);
        }
        BlockState refreshed = ((RedStoneWireBlockInvoker) Blocks.REDSTONE_WIRE)
                .chromaticRedstone$getConnectionState(level, dot, pos);
        level.setBlock(pos, refreshed, Block.UPDATE_CLIENTS);
    }

    /**
     * Floor-only check for vanilla wire at start. A solid neighbour with open space above means a
     * step up, and a non-solid neighbour means a step down to the block below it. Vertical
     * directions, and a solid neighbour under a closed top, always return false.
     */
    public static boolean isAutomaticRedstoneStepSuppressed(BlockGetter level,
                BlockPos start, Direction direction) {
        if (!direction.getAxis().isHorizontal()) return false;
        BlockPos adjacent = start.relative(direction);
        BlockState adjacentState = level.getBlockState(adjacent);
        BlockPos aboveStart = start.above();
        boolean openAbove = !level.getBlockState(aboveStart).isRedstoneConductor(level, aboveStart);
        if (adjacentState.isRedstoneConductor(level, adjacent) && openAbove) {
            return stepSuppressed(level, start, Direction.DOWN, direction, adjacent.above());
        }
        if (!adjacentState.isRedstoneConductor(level, adjacent)) {
            return stepSuppressed(level, adjacent.below(), Direction.DOWN,
                    direction.getOpposite(), start);
        }
        return false;
    }

    /** Marks or clears a manual corner on the face on {@code support}. */
    public void setManualCornerFace(ServerLevel level, BlockPos pos, Direction support, boolean manual) {
        if (!(level.getBlockEntity(pos) instanceof ChromaticDustBlockEntity blockEntity)) return;
        // Sync is sent only when the block entity reports a change.
        if (blockEntity.setManualCornerFace(support, manual)) {
            blockEntity.requestModelDataUpdate();
            BlockState state = level.getBlockState(pos);
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
    }

    private static boolean stepSuppressed(BlockGetter level, BlockPos start,
                Direction support, Direction direction, BlockPos target) {
        return bridgeSuppressedAt(level, start, support, direction)
                || bridgeSuppressedAt(level, target, support, direction.getOpposite());
    }

    private static boolean bridgeSuppressedAt(BlockGetter level, BlockPos pos,
                Direction support, Direction direction) {
        return level.getBlockEntity(pos) instanceof ChromaticDustBlockEntity blockEntity
                && blockEntity.bridgeSuppressed(support, direction);
    }

    private static void setBridgeSuppressed(ServerLevel level, BlockPos pos,
                Direction support, Direction direction, boolean suppressed) {
        if (!(level.getBlockEntity(pos) instanceof ChromaticDustBlockEntity blockEntity)) return;
        if (blockEntity.setBridgeSuppressed(support, direction, suppressed)) {
            blockEntity.requestModelDataUpdate();
            BlockState state = level.getBlockState(pos);
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
    }

    /** Signal emitted toward {@code direction} by traces mounted on a carrier block. */
    public static int attachedTraceSignal(BlockGetter level, BlockPos pos, Direction direction, SignalChannel channel) {
        // Returns zero while this channel's dust signals are suppressed, so traces do not read
        // themselves as external sources.
        if (ChromaticSignals.isDustSignalSuppressed(channel)) return 0;
        if (!(level.getBlockEntity(pos) instanceof MountedTraceCarrier carrier)) return 0;
        MountedTraceData traces = carrier.chromaticRedstone$traces();
        int strongest = 0;
        for (Direction support : ALL_DIRECTIONS) {
            if (traces.contains(support)) {
                BlockState faceState = traces.block(support).renderStateForSupport(level, pos, support);
                if (faceEmitsToward(faceState, support, direction)) {
                    strongest = Math.max(strongest, traces.power(support, channel));
                }
            }
        }
        return strongest;
    }

    private static VoxelShape[] createShapes() {
        // 16 keys cover every arm combination; key 0 is the bare dot.
        VoxelShape[] shapes = new VoxelShape[16];

        for (int key = 0; key < shapes.length; key++) {
            VoxelShape shape = DOT;
            if ((key & 1) != 0) shape = Shapes.or(shape, NORTH_SHAPE);
            if ((key & 2) != 0) shape = Shapes.or(shape, EAST_SHAPE);
            if ((key & 4) != 0) shape = Shapes.or(shape, SOUTH_SHAPE);
            if ((key & 8) != 0) shape = Shapes.or(shape, WEST_SHAPE);
            shapes[key] = shape.optimize();
        }

        return shapes;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChromaticDustBlockEntity(pos, state);
    }

    @Override
    public int chromaticSignal(Level level, BlockPos pos, Direction direction, SignalChannel channel) {
        // Applies the same config gates as placement to each face: faces disabled by channel,
        // ceiling, wall or waterproof switches emit nothing.
        if (ChromaticSignals.isDustSignalSuppressed(channel)) return 0;
        if (!(level.getBlockEntity(pos) instanceof ChromaticDustBlockEntity dust)) return 0;
        BlockState state = level.getBlockState(pos);
        int strongest = 0;
        for (Direction support : occupiedSupports(state)) {
            if (supportEnabled(support) && dust.mask(support).contains(channel)
                    && (dust.mask(support) == ChannelMask.RED || ChromaticConfig.chromaticChannelsEnabled())
                    && (!dust.waterproofFace(support) || ChromaticConfig.waterproofRedstoneEnabled())) {
                ChromaticDustBlock faceDust = ModBlocks.mountedDustFor(
                        dust.mask(support), dust.waterproofFace(support));
                BlockState faceState = faceDust.renderStateForSupport(level, pos, support);
                if (faceEmitsToward(faceState, support, direction)) {
                    strongest = Math.max(strongest, dust.power(support, channel));
                }
            }
        }
        return strongest;
    }

    @Override
    public int chromaticDirectSignal(Level level, BlockPos pos, Direction direction, SignalChannel channel) {
        // Dust gives the same strong signal as weak signal.
        return chromaticSignal(level, pos, direction, channel);
    }

    @Override
    protected boolean isSignalSource(BlockState state) { return true; }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // The vanilla signal path carries only the red channel, from faces whose mask contains
        // red.
        if (ChromaticSignals.isDustSignalSuppressed(SignalChannel.RED)) return 0;
        if (!(level.getBlockEntity(pos) instanceof ChromaticDustBlockEntity dust)) return 0;
        int strongest = 0;
        for (Direction support : occupiedSupports(state)) {
            if (supportEnabled(support) && dust.mask(support).contains(SignalChannel.RED)
                    && (!dust.waterproofFace(support) || ChromaticConfig.waterproofRedstoneEnabled())) {
                ChromaticDustBlock faceDust = ModBlocks.mountedDustFor(
                        dust.mask(support), dust.waterproofFace(support));
                BlockState faceState = faceDust.renderStateForSupport(level, pos, support);
                if (faceEmitsToward(faceState, support, direction)) {
                    strongest = Math.max(strongest, dust.power(support, SignalChannel.RED));
                }
            }
        }
        return strongest;
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return getSignal(state, level, pos, direction);
    }

    /**
     * Vanilla redstone connects only to an occupied floor face carrying red,
     * and to a waterproof one only while waterproof redstone is enabled.
     */
    public boolean canConnectRedstone(BlockState state, BlockGetter level, BlockPos pos, @Nullable Direction direction) {
        boolean redFloor = maskOnSupport(level, pos, state, Direction.DOWN).contains(SignalChannel.RED);
        // Waterproofing of the floor face comes from the block entity when present, otherwise from
        // the block.
        boolean floorWaterproof = level.getBlockEntity(pos) instanceof ChromaticDustBlockEntity dust
                ? dust.waterproofFace(Direction.DOWN) : waterproof;
        return redFloor && (!floorWaterproof || ChromaticConfig.waterproofRedstoneEnabled())
                && supportEnabled(Direction.DOWN) && occupiesSupport(state, Direction.DOWN);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Client-side effect, switched off through config.
        if (!ChromaticConfig.POWERED_DUST_PARTICLES.get()) return;
        if (!(level.getBlockEntity(pos) instanceof ChromaticDustBlockEntity dust)) return;
        Direction support = null;
        int activeSupportCount = 0;
        for (Direction candidate : occupiedSupports(state)) {
            if (dust.activeBits(candidate) == 0) continue;
            // Reservoir sampling picks one active face uniformly without allocating.
            activeSupportCount++;
            if (random.nextInt(activeSupportCount) == 0) support = candidate;
        }
        if (support == null) return;
        // Active channel bits of 1 to 7 index the particle colour table.
        int active = dust.activeBits(support);
        if (active == 0) return;
        // Two particles per tick on the chosen face.
        DustParticleOptions particle = POWER_PARTICLES[active];
        for (int i = 0; i < 2; i++) {
            // Positions start in the middle 60% of the block and are then pressed to 0.08 from the
            // chosen face.
            double x = pos.getX() + 0.2D + random.nextDouble() * 0.6D;
            double y = pos.getY() + 0.2D + random.nextDouble() * 0.6D;
            double z = pos.getZ() + 0.2D + random.nextDouble() * 0.6D;
            switch (support) {
                case NORTH -> z = pos.getZ() + 0.08D;
                case EAST -> x = pos.getX() + 0.92D;
                case SOUTH -> z = pos.getZ() + 0.92D;
                case WEST -> x = pos.getX() + 0.08D;
                case UP -> y = pos.getY() + 0.92D;
                case DOWN -> y = pos.getY() + 0.08D;
                default -> {
                }
            }
            level.addParticle(particle, x, y, z, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Each packed 0xRRGGBB colour is split into 0 to 1 floats; 0.9 is the particle scale.
     */
    private static DustParticleOptions[] createPowerParticles() {
        DustParticleOptions[] particles = new DustParticleOptions[8];
        for (int bits = 1; bits < particles.length; bits++) {
            int color = ChannelMask.colorForBits(bits);
            particles[bits] = new DustParticleOptions(
                    new Vector3f(
                            ((color >> 16) & 0xFF) / 255.0F,
                            ((color >> 8) & 0xFF) / 255.0F,
                            (color & 0xFF) / 255.0F),
                    0.9F);
        }
        return particles;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        FluidState fluid = HydrophobicWaterlogging.fluidState(level, pos, state);
        // A water state needs its own fluid tick to keep flowing.
        if (!fluid.isEmpty()) level.scheduleTick(pos, fluid.getType(), fluid.getType().getTickDelay(level));
        // A lost support is handled by the next scheduled tick.
        if (occupiesSupport(state, direction) && !hasSupport(level, pos, direction)) {
            // The face is not removed during a shape update; tick drops it one game tick later.
            level.scheduleTick(pos, this, 1);
            return state;
        }
        // Otherwise re-derive the arms, since a neighbour may have connected or gone.
        return connectionState(level, pos, state);
    }

    @Override
    protected FluidState getFluidState(BlockState state) { return HydrophobicWaterlogging.fluidState(state); }

    @Override
    protected void updateIndirectNeighbourShapes(BlockState state, LevelAccessor level, BlockPos pos, int flags, int recursionLeft) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (!state.getValue(property(direction))) continue;

            cursor.setWithOffset(pos, direction);
            if (isCompatibleDust(level.getBlockState(cursor))) continue;

            // Notify compatible dust diagonally below and above.
            cursor.move(Direction.DOWN);
            notifyDustShape(level, cursor, direction.getOpposite(), flags, recursionLeft);

            cursor.setWithOffset(pos, direction).move(Direction.UP);
            notifyDustShape(level, cursor, direction.getOpposite(), flags, recursionLeft);
        }
    }

    private void notifyDustShape(LevelAccessor level, BlockPos pos, Direction direction, int flags, int recursionLeft) {
        BlockState dustState = level.getBlockState(pos);
        // Only dust sharing a channel with this block is notified.
        if (!isCompatibleDust(dustState)) return;

        BlockPos neighbor = pos.relative(direction);
        level.neighborShapeChanged(direction, level.getBlockState(neighbor), pos, neighbor, flags, recursionLeft);
    }

    /**
     * Compares with the block's own mask, not per-face masks.
     */
    private boolean isCompatibleDust(BlockState state) {
        if (state.getBlock() instanceof ChromaticDustBlock dust) return (dust.mask.bits() & mask.bits()) != 0;
        ChannelMask chromatic = ChromaticFocusedCompat.dustMask(state);
        if (chromatic != null) return (chromatic.bits() & mask.bits()) != 0;
        ChannelMask waterproof = WaterproofRedstoneCompat.dustMask(state);
        return waterproof != null && (waterproof.bits() & mask.bits()) != 0;
    }

    public static ChannelMask maskOnSupport(BlockGetter level, BlockPos pos, BlockState state, Direction support) {
        // The per-face mask from the block entity is preferred, then the block's mask. Non-dust
        // states such as vanilla wire count as red.
        if (level.getBlockEntity(pos) instanceof ChromaticDustBlockEntity blockEntity
                && occupiesSupport(state, support)) {
            return blockEntity.mask(support);
        }
        if (state.getBlock() instanceof ChromaticDustBlock dust) return dust.mask;
        return ChannelMask.RED;
    }

    private static ChromaticDustBlock blockOnSupport(BlockGetter level, BlockPos pos,
                BlockState state, Direction support) {
        // Order: block entity face material, then carrier trace, then the block itself. Other
        // blocks fall back to the vertical redstone wire block.
        if (level.getBlockEntity(pos) instanceof ChromaticDustBlockEntity blockEntity
                && occupiesSupport(state, support)) {
            return ModBlocks.mountedDustFor(blockEntity.mask(support), blockEntity.waterproofFace(support));
        }
        if (level.getBlockEntity(pos) instanceof MountedTraceCarrier carrier
                && carrier.chromaticRedstone$traces().contains(support)) {
            return carrier.chromaticRedstone$traces().block(support);
        }
        return state.getBlock() instanceof ChromaticDustBlock dust
                ? dust : ModBlocks.VERTICAL_REDSTONE_WIRE.get();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                Player player, BlockHitResult hit) {
        // Toggles a face between full cross and bare dot; faces with any other arm pattern pass.
        if (!player.getAbilities().mayBuild) return InteractionResult.PASS;
        Direction support = selectedSupport(state, hit);
        if (support == null) return InteractionResult.PASS;
        BlockState faceState = renderStateForSupport(level, pos, support);
        if (!isCross(faceState) && !isDot(faceState)) return InteractionResult.PASS;
        boolean makeDot = isCross(faceState);
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // The primary face's shape is rewritten in the block state, keeping supports and water.
        if (support == state.getValue(SUPPORTS).primary()) {
            // The primary face's shape is kept in the block state itself.
            BlockState base = (makeDot ? defaultBlockState() : crossState())
                    .setValue(SUPPORTS, state.getValue(SUPPORTS))
                    .setValue(WATERLOGGED, state.getValue(WATERLOGGED))
                    .setValue(HydrophobicWaterlogging.WATER_SOURCE,
                            state.getValue(HydrophobicWaterlogging.WATER_SOURCE));
            level.setBlock(pos, connectionState(level, pos, base), Block.UPDATE_ALL);
        }
        if (level.getBlockEntity(pos) instanceof ChromaticDustBlockEntity blockEntity) {
            // The block entity flag records the dot for faces other than the primary, which the
            // state cannot hold.
            blockEntity.setDotFace(support, makeDot);
            blockEntity.requestModelDataUpdate();
            BlockState current = level.getBlockState(pos);
            level.sendBlockUpdated(pos, current, current, Block.UPDATE_CLIENTS);
        }
        refreshAt((ServerLevel) level, pos);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    private static Direction selectedSupport(BlockState state, BlockHitResult hit) {
        // The hit side of the block is the opposite of the face touched; with one occupied face
        // any click picks it.
        Direction selected = hit.getDirection().getOpposite();
        if (occupiesSupport(state, selected)) return selected;
        return occupiedFaceCount(state) == 1 ? state.getValue(SUPPORTS).primary() : null;
    }

    private static boolean isInPlane(Direction support, Direction direction) {
        if (direction == null) return false;
        for (Direction candidate : planeDirections(support)) if (candidate == direction) return true;
        return false;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Arms are rotated as floor arms: under CLOCKWISE_90 the new NORTH takes the old WEST
        // value, then the face set is rotated.
        BlockState connections = switch (rotation) {
            case CLOCKWISE_180 -> state.setValue(NORTH, state.getValue(SOUTH))
                    .setValue(EAST, state.getValue(WEST))
                    .setValue(SOUTH, state.getValue(NORTH))
                    .setValue(WEST, state.getValue(EAST));
            case COUNTERCLOCKWISE_90 -> state.setValue(NORTH, state.getValue(EAST))
                    .setValue(EAST, state.getValue(SOUTH))
                    .setValue(SOUTH, state.getValue(WEST))
                    .setValue(WEST, state.getValue(NORTH));
            case CLOCKWISE_90 -> state.setValue(NORTH, state.getValue(WEST))
                    .setValue(EAST, state.getValue(NORTH))
                    .setValue(SOUTH, state.getValue(EAST))
                    .setValue(WEST, state.getValue(SOUTH));
            default -> state;
        };
        return remapSupports(connections, rotation::rotate);
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // LEFT_RIGHT swaps north and south arms, FRONT_BACK swaps east and west; anything else
        // defers to the base class.
        BlockState connections = switch (mirror) {
            case LEFT_RIGHT -> state.setValue(NORTH, state.getValue(SOUTH))
                    .setValue(SOUTH, state.getValue(NORTH));
            case FRONT_BACK -> state.setValue(EAST, state.getValue(WEST))
                    .setValue(WEST, state.getValue(EAST));
            default -> super.mirror(state, mirror);
        };
        return remapSupports(connections, mirror::mirror);
    }

    private static BlockState remapSupports(BlockState state, UnaryOperator<Direction> transform) {
        return state.setValue(SUPPORTS, state.getValue(SUPPORTS).transform(transform));
    }

    public static boolean isCross(BlockState state) {
        return state.getValue(NORTH) && state.getValue(EAST) && state.getValue(SOUTH) && state.getValue(WEST);
    }

    public static boolean isDot(BlockState state) {
        return !state.getValue(NORTH) && !state.getValue(EAST) && !state.getValue(SOUTH) && !state.getValue(WEST);
    }

    /**
     * TURN means a neighbouring face on the same position, SIDE a neighbouring block, NONE no
     * connection; any value but NONE sets the arm.
     */
    private enum Connection { NONE, SIDE, TURN }

    /**
     * Two first-in, first-out queues, one for recomputes and one for notifications, each paired
     * with a set so a position waits in a queue at most once.
     */
    private static final class NetworkUpdate {
        private final ServerLevel level;
        private final ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        private final Set<BlockPos> queued = new HashSet<>();
        private final ArrayDeque<BlockPos> notificationQueue = new ArrayDeque<>();
        private final Set<BlockPos> notifications = new HashSet<>();

        private NetworkUpdate(ServerLevel level) { this.level = level; }

        private void add(BlockPos pos) {
            // Stored immutably because callers may pass a mutable position, which would corrupt
            // the set key.
            BlockPos immutable = pos.immutable();
            if (queued.add(immutable)) queue.addLast(immutable);
        }

        private void notify(BlockPos pos) {
            BlockPos immutable = pos.immutable();
            if (notifications.add(immutable)) notificationQueue.addLast(immutable);
        }
    }
}
