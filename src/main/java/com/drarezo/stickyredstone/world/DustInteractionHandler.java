/*
 * Handles player right-clicks on blocks to place, merge and toggle dust traces, including traces
 * mounted on walls and ceilings, and to place ceiling torches and wall- or ceiling-mounted
 * repeaters and comparators. rightClickBlock tries each special case in a fixed order and stops at
 * the first one that claims the event; if none does, it falls back to merging held dust into floor
 * dust whose channels do not overlap. The handlers run their checks on both sides but change the
 * world only on the server. When a handler succeeds it cancels the event with a sided success
 * result, so vanilla item use does not also run. After a trace changes, refreshAt and then
 * traceTopologyChanged are called on the changed position.
 */
package com.drarezo.stickyredstone.world;

import com.drarezo.stickyredstone.block.ChromaticDustBlock;
import com.drarezo.stickyredstone.block.HydrophobicWaterlogging;
import com.drarezo.stickyredstone.block.MountedDiode;
import com.drarezo.stickyredstone.block.TraceFaces;
import com.drarezo.stickyredstone.block.entity.ChromaticDustBlockEntity;
import com.drarezo.stickyredstone.block.entity.MountedTraceCarrier;
import com.drarezo.stickyredstone.block.entity.MountedTraceData;
import com.drarezo.stickyredstone.compat.ChromaticFocusedCompat;
import com.drarezo.stickyredstone.compat.WaterproofRedstoneCompat;
import com.drarezo.stickyredstone.config.ChromaticConfig;
import com.drarezo.stickyredstone.registry.ModBlocks;
import com.drarezo.stickyredstone.signal.ChannelMask;
import com.drarezo.stickyredstone.signal.SignalChannel;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Stateless holder for static event logic; all data is read from the event and the level on each
 * call.
 */
public final class DustInteractionHandler {
    private DustInteractionHandler() {
    }

    /**
     * Entry point for right-click events. The order decides which behaviour wins. An empty-hand
     * toggle of a mounted trace comes first, then the filter endpoint check, torches, diodes and
     * vertical dust, and floor channel merging comes last. placeVerticalDust also handles floor
     * clicks, so the merge below is reached only when that method declines.
     */
    public static void rightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (toggleAttachedTrace(event)) {
            return;
        }
        // When this check returns true, nothing here touches the event.
        if (FilterInteractionHandler.targetsDiodeEndpoint(event)) {
            return;
        }
        if (placeCeilingTorch(event)) {
            return;
        }
        if (placeVerticalDiode(event)) {
            return;
        }
        if (placeVerticalDust(event)) {
            return;
        }
        // Channel merging is turned off by config, and sneaking always leaves the click to vanilla
        // handling.
        if (!ChromaticConfig.chromaticRedstoneEnabled()) {
            return;
        }
        if (event.getEntity().isShiftKeyDown()) {
            return;
        }
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        ChannelMask placed = placedMask(state);
        ChannelMask held = heldMask(event.getItemStack());
        // A merge needs both masks to be known and to share no channel bit. Holding red dust over
        // red wire overlaps and returns. Holding a mod dust whose mask differs from red over red
        // wire passes, as long as the bits are disjoint.
        if (placed == null || held == null || (placed.bits() & held.bits()) != 0) {
            return;
        }
        // Material must match: waterproof dust only merges into waterproof dust. Vanilla redstone
        // wire counts as non-waterproof.
        ChromaticDustBlock heldWire = verticalBlock(event.getItemStack());
        boolean placedWaterproof = state.getBlock() instanceof ChromaticDustBlock existing
                && existing.waterproof();
        if (heldWire == null || heldWire.waterproof() != placedWaterproof) {
            return;
        }
        ChannelMask combined = placed.combine(held);
        // Waterproof merges map to the sand variant of the combined mask, and the rest map to the
        // plain dust or to vanilla wire.
        Block replacement = placedWaterproof ? sandBlockFor(combined) : blockFor(combined);
        if (replacement == null) {
            return;
        }
        // The world is changed only on the server. The client still cancels with success below so
        // the hand swings.
        if (!level.isClientSide) {
            BlockState next = combinedState(level, pos, state, replacement);
            level.setBlock(pos, next, Block.UPDATE_ALL);
            ServerLevel serverLevel = (ServerLevel) level;
            ChromaticDustBlock.refreshAt(serverLevel, pos);
            ChromaticDustBlock.traceTopologyChanged(serverLevel, pos);
            // Creative (instabuild) players keep the item; everyone else spends one.
            if (!event.getEntity().getAbilities().instabuild) {
                event.getItemStack().shrink(1);
            }
        }
        // Cancelling on both sides stops vanilla from also placing the held dust next to the
        // merged block.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
    }

    /**
     * Toggles a cross-shaped trace into a dot, or a dot back into a cross. The trace must be
     * carried by a block entity such as a mounted diode. It needs an empty hand, no sneaking and
     * build permission. Otherwise the method returns false and later handlers get the click.
     */
    private static boolean toggleAttachedTrace(PlayerInteractEvent.RightClickBlock event) {
        if (!event.getItemStack().isEmpty() || event.getEntity().isShiftKeyDown()
                || !event.getEntity().getAbilities().mayBuild) {
            return false;
        }
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        if (!(level.getBlockEntity(pos) instanceof MountedTraceCarrier carrier)) {
            return false;
        }
        // The clicked face's opposite is the support side of the trace. For example, clicking the
        // top face (UP) selects the trace lying on DOWN, the floor trace.
        Direction support = event.getFace().getOpposite();
        if (!carrier.chromaticRedstone$traces().contains(support)) {
            return false;
        }
        ChromaticDustBlock dust = carrier.chromaticRedstone$traces().block(support);
        BlockState faceState = dust.renderStateForSupport(level, pos, support);
        // Straight lines and other shapes are not toggled; the click falls through.
        if (!ChromaticDustBlock.isCross(faceState) && !ChromaticDustBlock.isDot(faceState)) {
            return false;
        }
        if (!level.isClientSide) {
            // A cross turns into a dot and a dot back into a cross.
            carrier.chromaticRedstone$traces().setDotFace(support, ChromaticDustBlock.isCross(faceState));
            // The trace data is synced to clients before the neighbour refresh, so the render
            // state matches the new topology.
            carrier.chromaticRedstone$sync();
            ServerLevel serverLevel = (ServerLevel) level;
            ChromaticDustBlock.refreshAt(serverLevel, pos);
            ChromaticDustBlock.traceTopologyChanged(serverLevel, pos);
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
        return true;
    }

    /**
     * Places a vertical repeater or comparator on a wall face (horizontal click) or a ceiling face
     * (DOWN click), each gated by its own config flag. Top-face clicks return false, so vanilla
     * places the normal diode.
     */
    private static boolean placeVerticalDiode(PlayerInteractEvent.RightClickBlock event) {
        Direction face = event.getFace();
        boolean wall = face.getAxis().isHorizontal() && ChromaticConfig.verticalRedstoneEnabled();
        boolean ceiling = face == Direction.DOWN && ChromaticConfig.ceilingRedstoneEnabled();
        if (!wall && !ceiling) {
            return false;
        }

        Block block;
        if (event.getItemStack().is(Items.REPEATER)) {
            block = ModBlocks.VERTICAL_REPEATER.get();
        } else if (event.getItemStack().is(Items.COMPARATOR)) {
            block = ModBlocks.VERTICAL_COMPARATOR.get();
        } else {
            return false;
        }

        // The placement context resolves the target cell. That is the clicked cell when it is
        // replaceable, otherwise the neighbour on the clicked face.
        BlockPlaceContext context = new BlockPlaceContext(
                event.getEntity(),
                event.getHand(),
                event.getItemStack(),
                event.getHitVec()
        );
        BlockPos target = context.getClickedPos();
        // A null state means the block refused this placement, so the click is left to vanilla.
        BlockState placed = block.getStateForPlacement(context);
        if (placed == null) {
            return false;
        }

        Level level = event.getLevel();
        BlockState existing = level.getBlockState(target);
        // This cast relies on both vertical diode blocks implementing MountedDiode.
        Direction diodeSupport = ((MountedDiode) block).supportDirection(placed);
        // A non-null result means the target already holds dust whose faces can live on the diode.
        // In that case placement is allowed even though the replaceable and fluid checks would
        // otherwise apply.
        MountedTraceData preserved = tracesForDiodePlacement(level, target, existing, diodeSupport);
        boolean replacingTrace = preserved != null;
        if (!replacingTrace && (!existing.canBeReplaced()
                || !level.getFluidState(target).isEmpty())) {
            return false;
        }

        if (!level.isClientSide) {
            // The diode state is written first, so its block entity exists before the preserved
            // traces are loaded into it.
            level.setBlock(target, placed, Block.UPDATE_ALL);
            block.setPlacedBy(level, target, placed, event.getEntity(), event.getItemStack());
            // The traces are copied with a save/load round trip, then synced and refreshed like
            // any other trace change.
            if (replacingTrace && level.getBlockEntity(target) instanceof MountedTraceCarrier carrier) {
                carrier.chromaticRedstone$traces().load(preserved.save());
                carrier.chromaticRedstone$sync();
                ServerLevel serverLevel = (ServerLevel) level;
                ChromaticDustBlock.refreshAt(serverLevel, target);
                ChromaticDustBlock.traceTopologyChanged(serverLevel, target);
            }
            if (!event.getEntity().getAbilities().instabuild) {
                event.getItemStack().shrink(1);
            }
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
        return true;
    }

    /**
     * Turns the dust in a cell into trace data a diode can carry. It returns null when there is no
     * dust, when a dust face sits on the diode's own support, or when MountedTraceData.add rejects
     * a face. Per-face mask, material, dot flag and power come from the block entity when present,
     * otherwise from the block defaults.
     */
    private static MountedTraceData tracesForDiodePlacement(Level level, BlockPos pos,
                                                            BlockState state,
                                                            Direction diodeSupport) {
        MountedTraceData traces = new MountedTraceData();
        if (state.getBlock() instanceof ChromaticDustBlock dust) {
            ChromaticDustBlockEntity entity = level.getBlockEntity(pos)
                    instanceof ChromaticDustBlockEntity found ? found : null;
            for (Direction support : ChromaticDustBlock.occupiedSupports(state)) {
                if (support == diodeSupport) {
                    // The diode occupies this support, so the cell cannot keep a trace there and
                    // the whole conversion is abandoned.
                    return null;
                }
                ChannelMask mask = entity == null ? dust.mask() : entity.mask(support);
                boolean waterproof = entity == null ? dust.waterproof() : entity.waterproofFace(support);
                ChromaticDustBlock face = ModBlocks.mountedDustFor(mask, waterproof);
                if (!traces.add(face, support, diodeSupport)) {
                    return null;
                }
                boolean dot = entity == null ? isDot(state) : entity.dotFace(support);
                traces.setDotFace(support, dot);
                if (entity != null) {
                    // Power is copied only for channels in this face's mask, and only when the
                    // block entity exists.
                    for (SignalChannel channel : mask.channels()) {
                        traces.setPower(support, channel, entity.power(support, channel));
                    }
                }
            }
            // An empty result is reported as null so the caller treats the cell as plain
            // replaceable space.
            return traces.isEmpty() ? null : traces;
        }
        // Vanilla wire is always a floor trace on the red channel, so a diode hanging from the
        // ceiling (support DOWN) cannot coexist with it.
        if (state.is(Blocks.REDSTONE_WIRE)) {
            if (diodeSupport == Direction.DOWN) {
                return null;
            }
            if (!traces.add(ModBlocks.VERTICAL_REDSTONE_WIRE.get(), Direction.DOWN, diodeSupport)) {
                return null;
            }
            traces.setDotFace(Direction.DOWN, isDot(state));
            // The vanilla POWER property becomes the red channel's power on the floor face.
            traces.setPower(Direction.DOWN, SignalChannel.RED,
                    state.getValue(RedStoneWireBlock.POWER));
            return traces;
        }
        ChannelMask chromatic = ChromaticFocusedCompat.dustMask(state);
        ChannelMask waterproof = WaterproofRedstoneCompat.dustMask(state);
        if (chromatic == null && waterproof == null) {
            return null;
        }
        if (diodeSupport == Direction.DOWN) {
            return null;
        }
        // If both compat checks recognise the block, the waterproof mask wins. Power is not copied
        // for compat dust.
        boolean sealed = waterproof != null;
        ChannelMask mask = sealed ? waterproof : chromatic;
        if (!traces.add(ModBlocks.mountedDustFor(mask, sealed), Direction.DOWN, diodeSupport)) {
            return null;
        }
        traces.setDotFace(Direction.DOWN,
                sealed ? WaterproofRedstoneCompat.isDot(state)
                        : ChromaticFocusedCompat.isDot(state));
        return traces;
    }

    /**
     * Places held dust as a wall, ceiling or floor trace, or adds that face to dust already in a
     * cell. Floor clicks, or clicks into a replaceable block, count as floor attempts. They are
     * still handled here because the target may be a diode or existing dust, but a plain floor
     * placement into an empty cell is left to vanilla.
     */
    private static boolean placeVerticalDust(PlayerInteractEvent.RightClickBlock event) {
        Direction face = event.getFace();
        BlockPlaceContext context = new BlockPlaceContext(
                event.getEntity(),
                event.getHand(),
                event.getItemStack(),
                event.getHitVec()
        );
        // When the clicked block itself will be replaced (for example, grass), the click is
        // treated as a floor placement whatever face was hit.
        boolean replacingClicked = context.replacingClickedOnBlock();
        boolean wall = !replacingClicked && face.getAxis().isHorizontal()
                && ChromaticConfig.verticalRedstoneEnabled();
        boolean ceiling = !replacingClicked && face == Direction.DOWN
                && ChromaticConfig.ceilingRedstoneEnabled();
        boolean floor = face == Direction.UP || replacingClicked;
        if (!wall && !ceiling && !floor) {
            return false;
        }

        // A null result means the held item is not any dust this handler knows.
        ChromaticDustBlock wire = verticalBlock(event.getItemStack());
        if (wire == null) {
            return false;
        }

        Level level = event.getLevel();
        BlockPos clickedPos = event.getPos();
        BlockState clickedState = level.getBlockState(clickedPos);
        Direction clickedSupport = face.getOpposite();
        // Clicking dust on a face it already occupies can only merge channels into that face. If
        // the merge is refused, the mounted attempt fails instead of placing dust in the neighbour
        // cell.
        if ((wall || ceiling)
                && clickedState.getBlock() instanceof ChromaticDustBlock
                && ChromaticDustBlock.occupiesSupport(clickedState, clickedSupport)) {
            if (combineOccupiedFace(event, clickedPos, clickedState, wire, clickedSupport)) {
                return true;
            }
            return rejectMountedPlacement(event, true);
        }
        // An automatic wall means clicking the side of a cell that already holds dust adds a wall
        // face to that same cell. The new face sits on the support opposite the clicked side.
        // Because && binds tighter than ||, the plain-redstone item check pairs only with the
        // vanilla wire check. The support must still be free and able to hold dust.
        boolean clickedAutomaticWall = wall
                && (clickedState.getBlock() instanceof ChromaticDustBlock
                || ChromaticFocusedCompat.isDust(clickedState)
                || WaterproofRedstoneCompat.isDust(clickedState)
                || event.getItemStack().is(Items.REDSTONE)
                && clickedState.is(Blocks.REDSTONE_WIRE))
                && !ChromaticDustBlock.occupiesSupport(clickedState, clickedSupport)
                && ChromaticDustBlock.hasSupport(level, clickedPos, clickedSupport);
        if (clickedAutomaticWall) {
            BlockState placed = stateWithAdditionalFace(level, clickedPos, clickedState, wire, clickedSupport);
            // If no combined state is possible, the code falls through and targets the neighbour
            // cell instead.
            if (placed != null) {
                placeAdditionalFace(event, clickedPos, placed, clickedSupport, wire);
                return true;
            }
        }

        BlockPos target = context.getClickedPos();
        // A floor attempt mounts on DOWN; wall and ceiling attempts mount against the clicked
        // block.
        Direction support = floor ? Direction.DOWN : face.getOpposite();
        BlockState existing = level.getBlockState(target);
        // A diode in the target cell carries traces in its block entity instead of being replaced.
        // canAdd is checked on both sides so the client and server reach the same verdict.
        if (existing.getBlock() instanceof MountedDiode diode
                && level.getBlockEntity(target) instanceof MountedTraceCarrier carrier) {
            Direction diodeSupport = diode.supportDirection(existing);
            if (!carrier.chromaticRedstone$traces().canAdd(wire, support, diodeSupport)) {
                // Only wall and ceiling attempts are failed outright; a refused floor attempt
                // returns false and falls through to later handling.
                return rejectMountedPlacement(event, wall || ceiling);
            }
            if (!level.isClientSide) {
                carrier.chromaticRedstone$traces().add(wire, support, diodeSupport);
                carrier.chromaticRedstone$sync();
                ServerLevel serverLevel = (ServerLevel) level;
                ChromaticDustBlock.refreshAt(serverLevel, target);
                ChromaticDustBlock.traceTopologyChanged(serverLevel, target);
                if (!event.getEntity().getAbilities().instabuild) {
                    event.getItemStack().shrink(1);
                }
            }
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
            return true;
        }
        // The target already has dust on this support, so the only possible change is a channel
        // merge on that face.
        if (existing.getBlock() instanceof ChromaticDustBlock
                && ChromaticDustBlock.occupiesSupport(existing, support)) {
            if (combineOccupiedFace(event, target, existing, wire, support)) {
                return true;
            }
            return rejectMountedPlacement(event, wall || ceiling);
        }

        // The target has dust or compatible wire on other supports, so the new support is added to
        // that cell.
        BlockState additionalFace = stateWithAdditionalFace(level, target, existing, wire, support);
        if (additionalFace != null) {
            placeAdditionalFace(event, target, additionalFace, support, wire);
            return true;
        }
        if (!existing.canBeReplaced()) {
            return rejectMountedPlacement(event, wall || ceiling);
        }
        // A fresh floor placement is left to the held item's own placement logic.
        if (support == Direction.DOWN) {
            return false;
        }
        BlockState placed = wire.getStateForPlacement(context);
        // The block may pick a different support from the requested one during placement. In that
        // case the attempt fails rather than mounting on an unexpected face.
        if (placed == null
                || placed.getValue(ChromaticDustBlock.SUPPORTS).primary() != support) {
            return rejectMountedPlacement(event, true);
        }

        if (!level.isClientSide) {
            level.setBlock(target, placed, Block.UPDATE_ALL);
            ServerLevel serverLevel = (ServerLevel) level;
            ChromaticDustBlock.refreshAt(serverLevel, target);
            ChromaticDustBlock.traceTopologyChanged(serverLevel, target);
            if (!event.getEntity().getAbilities().instabuild) {
                event.getItemStack().shrink(1);
            }
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
        return true;
    }

    /**
     * Merges the held wire's channels into one occupied face of existing dust. It returns false
     * when channels are disabled, when materials differ, or when any channel bit overlaps. The
     * cell's block is swapped for the one matching its primary face. All per-face data is captured
     * first and written back afterwards, with the merged mask on the clicked face.
     */
    private static boolean combineOccupiedFace(PlayerInteractEvent.RightClickBlock event,
                                               BlockPos pos, BlockState state,
                                               ChromaticDustBlock heldWire,
                                               Direction support) {
        if (!ChromaticConfig.chromaticChannelsEnabled()
                || !(state.getBlock() instanceof ChromaticDustBlock existingWire)) {
            return false;
        }
        ChromaticDustBlockEntity oldEntity = event.getLevel().getBlockEntity(pos)
                instanceof ChromaticDustBlockEntity found ? found : null;
        // Per-face values come from the block entity when present, because faces in one cell can
        // differ from the block's own mask and material.
        ChannelMask existingMask = oldEntity == null ? existingWire.mask() : oldEntity.mask(support);
        boolean existingWaterproof = oldEntity == null
                ? existingWire.waterproof()
                : oldEntity.waterproofFace(support);
        if (existingWaterproof != heldWire.waterproof()) {
            return false;
        }
        // Any shared channel bit rejects the merge. The caller then fails the mounted attempt.
        if ((existingMask.bits() & heldWire.mask().bits()) != 0) {
            return false;
        }
        if (!event.getLevel().isClientSide) {
            DustStateSnapshot snapshot = DustStateSnapshot.capture(state, existingWire, oldEntity);
            // Only the clicked face changes. Its mask field is mutable for this reason, and all
            // other faces keep their captured values.
            snapshot.faces().get(support).mask = existingMask.combine(heldWire.mask());
            // The block type follows the primary support's face, so merging a secondary face can
            // leave the block type unchanged.
            ChromaticDustBlock replacement = ModBlocks.mountedDustFor(
                    snapshot.faces().get(state.getValue(ChromaticDustBlock.SUPPORTS).primary()).mask,
                    snapshot.faces().get(state.getValue(ChromaticDustBlock.SUPPORTS).primary()).waterproof);
            // Connection, support, waterlogging and water-source properties are copied so the swap
            // changes only the block type.
            BlockState replacementState = replacement.defaultBlockState()
                    .setValue(ChromaticDustBlock.NORTH, state.getValue(ChromaticDustBlock.NORTH))
                    .setValue(ChromaticDustBlock.EAST, state.getValue(ChromaticDustBlock.EAST))
                    .setValue(ChromaticDustBlock.SOUTH, state.getValue(ChromaticDustBlock.SOUTH))
                    .setValue(ChromaticDustBlock.WEST, state.getValue(ChromaticDustBlock.WEST))
                    .setValue(ChromaticDustBlock.SUPPORTS,
                            state.getValue(ChromaticDustBlock.SUPPORTS))
                    .setValue(ChromaticDustBlock.WATERLOGGED,
                            state.getValue(ChromaticDustBlock.WATERLOGGED))
                    .setValue(HydrophobicWaterlogging.WATER_SOURCE,
                            state.getValue(HydrophobicWaterlogging.WATER_SOURCE));
            // Per-face data is captured before this call and reapplied to whatever dust block
            // entity is present afterwards.
            event.getLevel().setBlock(pos, replacementState, Block.UPDATE_ALL);
            if (event.getLevel().getBlockEntity(pos)
                    instanceof ChromaticDustBlockEntity newEntity) {
                snapshot.apply(newEntity);
                newEntity.requestModelDataUpdate();
                // Explicit client update so the reapplied block entity data and model data reach
                // clients.
                event.getLevel().sendBlockUpdated(pos, replacementState, replacementState,
                        Block.UPDATE_CLIENTS);
            }
            ServerLevel serverLevel = (ServerLevel) event.getLevel();
            ChromaticDustBlock.refreshAt(serverLevel, pos);
            ChromaticDustBlock.traceTopologyChanged(serverLevel, pos);
            if (!event.getEntity().getAbilities().instabuild) {
                event.getItemStack().shrink(1);
            }
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide));
        return true;
    }

    /**
     * Copy of every occupied face's per-face block entity data, keyed by support direction. It
     * lets the data survive a block swap.
     */
    private static final class DustStateSnapshot {
        private final EnumMap<Direction, FaceSnapshot> faces = new EnumMap<>(Direction.class);

        /**
         * Without a block entity, each face takes the block's mask and material, with dot and
         * manual-corner flags false and all power and suppression zero or false.
         */
        static DustStateSnapshot capture(BlockState state, ChromaticDustBlock block,
                                         ChromaticDustBlockEntity entity) {
            DustStateSnapshot snapshot = new DustStateSnapshot();
            for (Direction support : ChromaticDustBlock.occupiedSupports(state)) {
                ChannelMask mask = entity == null ? block.mask() : entity.mask(support);
                FaceSnapshot face = new FaceSnapshot(mask,
                        entity == null ? block.waterproof() : entity.waterproofFace(support),
                        entity != null && entity.dotFace(support),
                        entity != null && entity.manualCornerFace(support));
                if (entity != null) {
                    for (SignalChannel channel : SignalChannel.values()) {
                        face.power[channel.ordinal()] = entity.power(support, channel);
                    }
                    for (Direction direction : Direction.values()) {
                        face.suppressed[direction.ordinal()] = entity.bridgeSuppressed(support, direction);
                    }
                }
                snapshot.faces.put(support, face);
            }
            return snapshot;
        }

        EnumMap<Direction, FaceSnapshot> faces() {
            return faces;
        }

        /**
         * Writes every captured face back. Power is set only for channels in the face's current
         * mask, including channels added by a merge, using the captured values.
         */
        void apply(ChromaticDustBlockEntity entity) {
            for (Map.Entry<Direction, FaceSnapshot> entry : faces.entrySet()) {
                Direction support = entry.getKey();
                FaceSnapshot face = entry.getValue();
                entity.setMask(support, face.mask);
                entity.setWaterproofFace(support, face.waterproof);
                entity.setDotFace(support, face.dot);
                entity.setManualCornerFace(support, face.manual);
                for (SignalChannel channel : face.mask.channels()) {
                    entity.setPower(support, channel, face.power[channel.ordinal()]);
                }
                for (Direction direction : Direction.values()) {
                    entity.setBridgeSuppressed(support, direction, face.suppressed[direction.ordinal()]);
                }
            }
        }
    }

    /**
     * Per-face record. The power array is indexed by SignalChannel ordinal and the suppressed
     * array by Direction ordinal.
     */
    private static final class FaceSnapshot {
        private ChannelMask mask;
        private final boolean waterproof;
        private final boolean dot;
        private final boolean manual;
        private final int[] power = new int[SignalChannel.values().length];
        private final boolean[] suppressed = new boolean[Direction.values().length];

        private FaceSnapshot(ChannelMask mask, boolean waterproof, boolean dot, boolean manual) {
            this.mask = mask;
            this.waterproof = waterproof;
            this.dot = dot;
            this.manual = manual;
        }
    }

    /**
     * For wall or ceiling attempts, cancels with FAIL so nothing else places the item. For other
     * attempts it returns false and leaves the event untouched for later handlers or vanilla.
     */
    private static boolean rejectMountedPlacement(PlayerInteractEvent.RightClickBlock event,
                                                  boolean mountedAttempt) {
        if (!mountedAttempt) {
            return false;
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
        return true;
    }

    /**
     * Builds the state of a cell after adding a dust face on the given support, or returns null if
     * the cell cannot host it. Mod dust delegates directly. Compat dust and vanilla wire are first
     * turned into a floor-mounted mod dust state, keeping their dot shape, and then given the
     * extra support.
     */
    public static BlockState stateWithAdditionalFace(Level level, BlockPos pos,
                                                     BlockState existing,
                                                     ChromaticDustBlock wire,
                                                     Direction support) {
        if (existing.getBlock() instanceof ChromaticDustBlock existingDust) {
            return existingDust.withAdditionalSupport(level, pos, existing, support);
        }

        ChannelMask externalMask = ChromaticFocusedCompat.dustMask(existing);
        if (externalMask != null) {
            ChromaticDustBlock host = ModBlocks.mountedDustFor(externalMask, false);
            BlockState floorState = host.mountedState(level, pos, Direction.DOWN, false,
                    ChromaticFocusedCompat.isDot(existing));
            return host.withAdditionalSupport(level, pos, floorState, support);
        }

        ChannelMask waterproofMask = WaterproofRedstoneCompat.dustMask(existing);
        if (waterproofMask != null) {
            ChromaticDustBlock host = ModBlocks.mountedDustFor(waterproofMask, true);
            BlockState floorState = host.mountedState(level, pos, Direction.DOWN, false,
                    WaterproofRedstoneCompat.isDot(existing));
            return host.withAdditionalSupport(level, pos, floorState, support);
        }

        // Vanilla wire is converted only for a wall or ceiling face and only when the held wire is
        // single-channel red. The host's material follows the held wire.
        if (support != Direction.DOWN && wire.mask() == ChannelMask.RED
                && existing.is(Blocks.REDSTONE_WIRE)) {
            ChromaticDustBlock host = ModBlocks.mountedDustFor(ChannelMask.RED, wire.waterproof());
            BlockState floorState = host.mountedState(level, pos, Direction.DOWN, false,
                    isDot(existing));
            return host.withAdditionalSupport(level, pos, floorState, support);
        }
        return null;
    }

    /**
     * Writes the combined state and restores per-face material and mask for the faces the cell
     * already had. It then sets the added face from the held wire. Old values are read before
     * setBlock because afterwards the cell's block entity data reflects the new state.
     */
    private static void placeAdditionalFace(PlayerInteractEvent.RightClickBlock event,
                                            BlockPos pos, BlockState placed,
                                            Direction addedSupport,
                                            ChromaticDustBlock addedWire) {
        Level level = event.getLevel();
        if (!level.isClientSide) {
            BlockState oldState = level.getBlockState(pos);
            EnumMap<Direction, Boolean> oldMaterials = new EnumMap<>(Direction.class);
            EnumMap<Direction, ChannelMask> oldMasks = new EnumMap<>(Direction.class);
            if (oldState.getBlock() instanceof ChromaticDustBlock oldDust) {
                ChromaticDustBlockEntity oldBlockEntity = level.getBlockEntity(pos)
                        instanceof ChromaticDustBlockEntity found ? found : null;
                for (Direction oldSupport : ChromaticDustBlock.occupiedSupports(oldState)) {
                    oldMaterials.put(oldSupport, oldBlockEntity == null
                            ? oldDust.waterproof()
                            : oldBlockEntity.waterproofFace(oldSupport));
                    oldMasks.put(oldSupport, oldBlockEntity == null
                            ? oldDust.mask()
                            : oldBlockEntity.mask(oldSupport));
                }
            } else if (oldState.is(Blocks.REDSTONE_WIRE)) {
                // Vanilla wire becomes a non-waterproof red floor face.
                oldMaterials.put(Direction.DOWN, false);
                oldMasks.put(Direction.DOWN, ChannelMask.RED);
            } else {
                ChannelMask externalMask = ChromaticFocusedCompat.dustMask(oldState);
                if (externalMask != null) {
                    oldMaterials.put(Direction.DOWN, false);
                    oldMasks.put(Direction.DOWN, externalMask);
                } else {
                    ChannelMask waterproofMask = WaterproofRedstoneCompat.dustMask(oldState);
                    if (waterproofMask != null) {
                        oldMaterials.put(Direction.DOWN, true);
                        oldMasks.put(Direction.DOWN, waterproofMask);
                    }
                }
            }
            level.setBlock(pos, placed, Block.UPDATE_ALL);
            ServerLevel serverLevel = (ServerLevel) level;
            if (placed.getBlock() instanceof ChromaticDustBlock dust) {
                if (level.getBlockEntity(pos) instanceof ChromaticDustBlockEntity blockEntity) {
                    for (Map.Entry<Direction, Boolean> entry : oldMaterials.entrySet()) {
                        blockEntity.setWaterproofFace(entry.getKey(), entry.getValue());
                    }
                    for (Map.Entry<Direction, ChannelMask> entry : oldMasks.entrySet()) {
                        blockEntity.setMask(entry.getKey(), entry.getValue());
                    }
                    // The added face is written after the restored faces, so it takes the held
                    // wire's material and mask.
                    blockEntity.setWaterproofFace(addedSupport, addedWire.waterproof());
                    blockEntity.setMask(addedSupport, addedWire.mask());
                    blockEntity.requestModelDataUpdate();
                    level.sendBlockUpdated(pos, placed, placed, Block.UPDATE_CLIENTS);
                }
                // The result of clearing automatic bridge suppression on the new face is stored as
                // that face's manual-corner flag.
                boolean manualCorner = dust.setAutomaticBridgeSuppressed(
                        serverLevel, pos, placed, addedSupport, false);
                dust.setManualCornerFace(serverLevel, pos, addedSupport, manualCorner);
            }
            ChromaticDustBlock.refreshAt(serverLevel, pos);
            ChromaticDustBlock.traceTopologyChanged(serverLevel, pos);
            if (!event.getEntity().getAbilities().instabuild) {
                event.getItemStack().shrink(1);
            }
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
    }

    /**
     * Maps a held item to the mounted dust block it places. Vanilla redstone maps to the vertical
     * wire, mod dust items to their own block, and compat items to the mod block for their mask.
     * The chromatic compat check comes before the waterproof one. Returns null for anything else.
     */
    private static ChromaticDustBlock verticalBlock(ItemStack stack) {
        if (stack.is(Items.REDSTONE)) {
            return ModBlocks.VERTICAL_REDSTONE_WIRE.get();
        }
        if (stack.getItem() instanceof BlockItem blockItem
                && blockItem.getBlock() instanceof ChromaticDustBlock dust) {
            return dust;
        }
        ChannelMask external = ChromaticFocusedCompat.heldDustMask(stack);
        if (external != null) {
            return ModBlocks.mountedDustFor(external, false);
        }
        ChannelMask waterproof = WaterproofRedstoneCompat.heldDustMask(stack);
        return waterproof == null ? null : ModBlocks.mountedDustFor(waterproof, true);
    }

    /**
     * Builds the state for a merged cell. Mod dust keeps the old supports (floor when the old
     * block has none, as with vanilla wire), waterlogging and dot shape. Any other replacement,
     * such as vanilla wire, gets its default state.
     */
    public static BlockState combinedState(Level level, BlockPos pos,
                                            BlockState placed, Block replacement) {
        if (replacement instanceof ChromaticDustBlock dust) {
            TraceFaces supports = placed.hasProperty(ChromaticDustBlock.SUPPORTS)
                    ? placed.getValue(ChromaticDustBlock.SUPPORTS) : TraceFaces.DOWN;
            boolean waterlogged = placed.hasProperty(ChromaticDustBlock.WATERLOGGED)
                    && placed.getValue(ChromaticDustBlock.WATERLOGGED);
            return dust.mountedState(level, pos, supports.primary(),
                    waterlogged, isDot(placed)).setValue(ChromaticDustBlock.SUPPORTS, supports);
        }
        return replacement.defaultBlockState();
    }

    /**
     * A dot is dust with no horizontal connection. Blocks that are neither mod dust nor vanilla
     * wire are never dots.
     */
    private static boolean isDot(BlockState state) {
        if (state.getBlock() instanceof ChromaticDustBlock) {
            return !state.getValue(ChromaticDustBlock.NORTH)
                    && !state.getValue(ChromaticDustBlock.EAST)
                    && !state.getValue(ChromaticDustBlock.SOUTH)
                    && !state.getValue(ChromaticDustBlock.WEST);
        }
        if (state.getBlock() instanceof RedStoneWireBlock) {
            return !state.getValue(RedStoneWireBlock.NORTH).isConnected()
                    && !state.getValue(RedStoneWireBlock.EAST).isConnected()
                    && !state.getValue(RedStoneWireBlock.SOUTH).isConnected()
                    && !state.getValue(RedStoneWireBlock.WEST).isConnected();
        }
        return false;
    }

    /**
     * Places a torch on a ceiling when the config allows it and the item maps to a ceiling torch.
     * The target must be replaceable, and a null placement state leaves the click to vanilla.
     */
    private static boolean placeCeilingTorch(PlayerInteractEvent.RightClickBlock event) {
        if (event.getFace() != Direction.DOWN
                || !ChromaticConfig.ceilingRedstoneEnabled()) {
            return false;
        }
        Block block = ModBlocks.ceilingTorchFor(event.getItemStack());
        if (block == null) {
            return false;
        }
        Level level = event.getLevel();
        BlockPlaceContext context = new BlockPlaceContext(
                event.getEntity(),
                event.getHand(),
                event.getItemStack(),
                event.getHitVec()
        );
        BlockPos target = context.getClickedPos();
        if (!level.getBlockState(target).canBeReplaced()) {
            return false;
        }
        BlockState placed = block.getStateForPlacement(context);
        if (placed == null) {
            return false;
        }
        if (!level.isClientSide) {
            level.setBlock(target, placed, Block.UPDATE_ALL);
            block.setPlacedBy(level, target, placed, event.getEntity(), event.getItemStack());
            if (!event.getEntity().getAbilities().instabuild) {
                event.getItemStack().shrink(1);
            }
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
        return true;
    }

    /**
     * Same lookup order as verticalBlock, but it returns only the channel mask. It is null for
     * items that are not dust.
     */
    public static ChannelMask heldMask(ItemStack stack) {
        if (stack.is(Items.REDSTONE)) {
            return ChannelMask.RED;
        }
        if (stack.getItem() instanceof BlockItem blockItem
                && blockItem.getBlock() instanceof ChromaticDustBlock dust) {
            return dust.mask();
        }
        ChannelMask chromatic = ChromaticFocusedCompat.heldDustMask(stack);
        return chromatic != null ? chromatic : WaterproofRedstoneCompat.heldDustMask(stack);
    }

    /**
     * Only mod dust and vanilla wire report a placed mask, so compat dust on the floor is never
     * merged by rightClickBlock.
     */
    private static ChannelMask placedMask(BlockState state) {
        if (state.getBlock() instanceof ChromaticDustBlock dust) {
            return dust.mask();
        }
        if (state.getBlock() instanceof RedStoneWireBlock) {
            return ChannelMask.RED;
        }
        return null;
    }

    /**
     * Maps a combined mask to its floor dust block; red maps back to vanilla wire. A switch
     * expression without a default must cover every constant, so adding a ChannelMask constant
     * requires a case here.
     */
    public static Block blockFor(ChannelMask mask) {
        return switch (mask) {
            case RED -> Blocks.REDSTONE_WIRE;
            case BLUE -> ModBlocks.LAZURITE_DUST.get();
            case YELLOW -> ModBlocks.LUMITE_DUST.get();
            case VIOLETTE -> ModBlocks.VIOLETTE_DUST.get();
            case EMBERITE -> ModBlocks.EMBERITE_DUST.get();
            case VIRIDITE -> ModBlocks.VIRIDITE_DUST.get();
            case PRISMITE -> ModBlocks.PRISMITE_DUST.get();
        };
    }

    /**
     * Waterproof counterpart of blockFor, used when the merged dust is waterproof. It is also
     * exhaustive over ChannelMask.
     */
    private static Block sandBlockFor(ChannelMask mask) {
        return switch (mask) {
            case RED -> ModBlocks.REDSTONE_SAND.get();
            case BLUE -> ModBlocks.LAZURITE_SAND.get();
            case YELLOW -> ModBlocks.LUMITE_SAND.get();
            case VIOLETTE -> ModBlocks.VIOLETTE_SAND.get();
            case EMBERITE -> ModBlocks.EMBERITE_SAND.get();
            case VIRIDITE -> ModBlocks.VIRIDITE_SAND.get();
            case PRISMITE -> ModBlocks.PRISMITE_SAND.get();
        };
    }
}
