/*
 * Turns a left-click on multi-face dust, or on a block carrying mounted traces, into the removal
 * of one face. On the client, leftClickFace picks the face under the crosshair, sends a
 * DustFaceBreakPacket and cancels the vanilla break. The server's removeFaceFromPacket re-picks
 * the target and requires the same face. It then posts a BreakEvent for permission and calls
 * removeFace. On the server, breakOneFace catches whole-block breaks and sends them to removeFace,
 * or to removeHostPreservingTraces when a trace host is broken without aiming at a trace.
 * Per-player guards, kept separately for client and server, swallow further break input on the
 * same position for six ticks, so that continued mining does not also take the rest of the block.
 */
package com.drarezo.stickyredstone.world;

import com.drarezo.stickyredstone.block.ChromaticDustBlock;
import com.drarezo.stickyredstone.block.HydrophobicWaterlogging;
import com.drarezo.stickyredstone.block.entity.ChromaticDustBlockEntity;
import com.drarezo.stickyredstone.block.entity.MountedTraceCarrier;
import com.drarezo.stickyredstone.block.entity.MountedTraceData;
import com.drarezo.stickyredstone.network.DustFaceBreakPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Breaks a single face of multipart dust, or a single mounted trace, instead
 * of the whole block.
 *
 * <p>The client picks the face under the crosshair and sends it to the
 * server, which re-checks the target before removing that face.
 */
public final class CornerDustBreakHandler {
    /**
     * until is the last tick at which the guard still holds. Client guards count in the player's
     * tickCount, server guards in level game time, so the two are never compared with each other.
     */
    private record BreakGuard(BlockPos pos, long until) {}

    /**
     * Client-side guards, one per player UUID.
     */
    private static final Map<UUID, BreakGuard> CLIENT_GUARDS
            = new WeakHashMap<>();
    private static final Map<UUID, BreakGuard> SERVER_GUARDS
            = new WeakHashMap<>();
    /**
     * True only while removeFaceFromPacket posts its own BreakEvent. This lets breakOneFace leave
     * that event alone instead of turning it into a second face removal.
     */
    private static final ThreadLocal<Boolean> CHECKING_PACKET_PERMISSION
            = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private CornerDustBreakHandler() {
    }

    /**
     * Server handler for the client's face packet. It removes nothing unless every check passes
     * and no listener cancels.
     */
    public static void removeFaceFromPacket(ServerPlayer player,
                                            BlockPos pos,
                                            Direction support) {
        ServerLevel level = player.serverLevel();
        // Players who may not build, spectators, unloaded chunks and positions the player may not
        // interact with are ignored silently.
        if (!player.getAbilities().mayBuild || player.isSpectator()
                || !level.hasChunkAt(pos)
                || !level.mayInteract(player, pos)) {
            return;
        }

        // Re-read the player's own target.  The packet support must match the
        // face the server picks, not a face of a different or stale block.
        HitResult raw = player.pick(
                player.blockInteractionRange(), 1.0F, false);
        // If the server's ray misses or hits another block, the packet is dropped.
        if (!(raw instanceof BlockHitResult hit)
                || !hit.getBlockPos().equals(pos)) {
            return;
        }
        BlockState targetState = level.getBlockState(pos);
        Direction[] supports = traceSupports(level, pos, targetState);
        boolean mounted = level.getBlockEntity(pos) instanceof MountedTraceCarrier;
        // The server makes its own face choice with the same rules as the client. A mismatch means
        // the packet refers to a stale or different face, and nothing happens.
        if (selectedSupport(player, pos, supports, mounted) != support) {
            return;
        }

        // Let other listeners veto the removal; breakOneFace ignores this
        // permission check.
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(
                level, pos, targetState, player);
        // The flag is cleared in finally, so an exception thrown by a listener cannot leave
        // breakOneFace bypassed on this thread.
        CHECKING_PACKET_PERMISSION.set(true);
        try {
            NeoForge.EVENT_BUS.post(event);
        } finally {
            CHECKING_PACKET_PERMISSION.remove();
        }
        // Any listener that cancels, such as a protection check, prevents the removal.
        if (!event.isCanceled()) {
            removeFace(player, pos, support);
        }
    }

    /**
     * Runs on both sides for every left-click stage. It cancels the vanilla break whenever a
     * single face is targeted.
     */
    public static void leftClickFace(PlayerInteractEvent.LeftClickBlock event) {
        BlockState stateBefore = event.getLevel().getBlockState(event.getPos());
        var guards = event.getLevel().isClientSide ? CLIENT_GUARDS : SERVER_GUARDS;
        long now = event.getLevel().isClientSide
                ? event.getEntity().tickCount : event.getLevel().getGameTime();
        BreakGuard existing = guards.get(event.getEntity().getUUID());
        // Expired guards are dropped first. For example, a guard with until 106 seen at now 107 is
        // removed, and the click is handled normally.
        if (existing != null && now > existing.until) {
            guards.remove(event.getEntity().getUUID());
            existing = null;
        }
        // A non-START action on the guarded position, such as continued digging, is swallowed once
        // and uses up the guard.
        if (existing != null && existing.pos.equals(event.getPos())) {
            if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) {
                guards.remove(event.getEntity().getUUID());
                event.setCanceled(true);
                return;
            }
            // A repeated START on the same target renews the guard.
            if (now <= existing.until) {
                guards.put(event.getEntity().getUUID(),
                        new BreakGuard(event.getPos(), now + 6L));
                event.setCanceled(true);
                return;
            }
            guards.remove(event.getEntity().getUUID());
        }

        Direction[] supports = traceSupports(
                event.getLevel(), event.getPos(), stateBefore);
        // Single-face dust is left to normal breaking here. A trace host counts even with one
        // trace.
        boolean multiDust = stateBefore.getBlock() instanceof ChromaticDustBlock
                && supports.length >= 2;
        boolean mountedTrace = event.getLevel().getBlockEntity(event.getPos())
                instanceof MountedTraceCarrier && supports.length > 0;
        if (!multiDust && !mountedTrace) return;

        // For trace hosts the click must land near a trace plane. Otherwise selection is null and
        // the host breaks normally.
        Direction selected = selectedSupport(
                event.getEntity(), event.getPos(), supports, mountedTrace);
        if (selected == null) return;

        // Only the client sends, and only on START. It then guards itself for six ticks so that a
        // held click does not resend.
        if (event.getLevel().isClientSide
                && event.getAction()
                == PlayerInteractEvent.LeftClickBlock.Action.START) {
            PacketDistributor.sendToServer(
                    new DustFaceBreakPacket(event.getPos(), selected));
            CLIENT_GUARDS.put(event.getEntity().getUUID(),
                    new BreakGuard(event.getPos(), now + 6L));
        }
        // Vanilla whole-block breaking is suppressed on both sides; the
        // selected face is removed through the packet.
        event.setCanceled(true);
    }

    /** Turns a whole-block break of multipart dust or a trace host into a single-face removal. */
    public static void breakOneFace(BlockEvent.BreakEvent event) {
        // Skips its own permission check, events already cancelled, and non-server levels.
        if (CHECKING_PACKET_PERMISSION.get() || event.isCanceled()
                || !(event.getLevel() instanceof ServerLevel level)) return;
        BlockState originalState = event.getState();
        BreakGuard guard = SERVER_GUARDS.get(event.getPlayer().getUUID());
        if (guard != null && level.getGameTime() > guard.until) {
            SERVER_GUARDS.remove(event.getPlayer().getUUID());
            guard = null;
        }
        // A face was just removed here by this player, so the whole-block break is cancelled
        // outright.
        if (guard != null && guard.pos.equals(event.getPos())) {
            event.setCanceled(true);
            return;
        }
        Direction[] supports = traceSupports(
                level, event.getPos(), originalState);
        boolean chromatic = originalState.getBlock() instanceof ChromaticDustBlock;
        boolean multiDust = chromatic && supports.length >= 2;
        // A single-face dust block without an item of its own.
        boolean itemlessProxy = chromatic && supports.length == 1
                && originalState.getBlock().asItem() == Items.AIR;
        boolean mountedTrace = level.getBlockEntity(event.getPos())
                instanceof MountedTraceCarrier && supports.length > 0;
        if (!multiDust && !itemlessProxy && !mountedTrace) {
            return;
        }
        Direction selected = selectedSupport(
                event.getPlayer(), event.getPos(), supports, mountedTrace);
        // selectedSupport returns null here only for a trace host aimed away from every trace
        // plane. The host is then broken, and its traces live on as dust.
        if (selected == null) {
            if (mountedTrace) {
                event.setCanceled(true);
                removeHostPreservingTraces(event.getPlayer(), event.getPos());
            }
            return;
        }
        event.setCanceled(true);
        removeFace(event.getPlayer(), event.getPos(), selected);
    }

    /**
     * Remove a multipart-trace host while transferring every remaining trace
     * to a new dust block, keeping the host's water state and dropping the
     * host's items.
     */
    public static boolean removeHostPreservingTraces(Player player, BlockPos pos) {
        // Returns true only when the replacement dust block entity was found and filled, and only
        // then are the host's drops spawned.
        if (!(player.level() instanceof ServerLevel level)
                || !(level.getBlockEntity(pos) instanceof MountedTraceCarrier carrier)) {
            return false;
        }
        BlockState stateBefore = level.getBlockState(pos);
        MountedTraceData traces = carrier.chromaticRedstone$traces();
        if (traces.isEmpty() || traces.faces() == null) return false;

        // A save/load round trip copies the traces before the clearing loop below empties them
        // from the host.
        MountedTraceData saved = new MountedTraceData();
        saved.load(traces.save());
        BlockEntity oldEntity = level.getBlockEntity(pos);
        // Drops are computed from the untouched host state and entity. Creative players get none.
        List<ItemStack> drops = player.getAbilities().instabuild
                ? List.of()
                : Block.getDrops(stateBefore, level, pos, oldEntity,
                player, player.getMainHandItem());
        // Empties the host's traces before it is replaced.
        for (Direction support : Direction.values()) traces.remove(support);
        FilterOwnershipHandler.replacedByTrace(level, pos);

        // The primary face chooses the dust block type, while SUPPORTS takes every saved face.
        Direction primary = saved.faces().primary();
        ChromaticDustBlock dust = saved.block(primary);
        BlockState replacement = dust.defaultBlockState()
                .setValue(ChromaticDustBlock.SUPPORTS, saved.faces());
        // Carry the host's water state over to the replacement dust.
        if (replacement.hasProperty(BlockStateProperties.WATERLOGGED)
                && stateBefore.hasProperty(BlockStateProperties.WATERLOGGED)) {
            replacement = replacement.setValue(BlockStateProperties.WATERLOGGED,
                    stateBefore.getValue(BlockStateProperties.WATERLOGGED));
        }
        if (replacement.hasProperty(HydrophobicWaterlogging.WATER_SOURCE)
                && stateBefore.hasProperty(HydrophobicWaterlogging.WATER_SOURCE)) {
            replacement = replacement.setValue(
                    HydrophobicWaterlogging.WATER_SOURCE,
                    stateBefore.getValue(HydrophobicWaterlogging.WATER_SOURCE));
        }
        // UPDATE_ALL notifies neighbors and sends the change to clients before the new block
        // entity is filled.
        level.setBlock(pos, replacement, Block.UPDATE_ALL);
        if (level.getBlockEntity(pos) instanceof ChromaticDustBlockEntity chromatic) {
            chromatic.copyFromMountedTraces(saved);
            chromatic.requestModelDataUpdate();
            ChromaticDustBlock.refreshAt(level, pos);
            for (ItemStack drop : drops) {
                if (!drop.isEmpty()) Block.popResource(level, pos, drop);
            }
            return true;
        }
        return false;
    }

    /**
     * Shared by the packet path and breakOneFace. A face that is not occupied in either form
     * leaves everything unchanged.
     */
    public static void removeFace(Player player, BlockPos pos, Direction selected) {
        if (!(player.level() instanceof ServerLevel level)) return;
        long now = level.getGameTime();
        BreakGuard guard = SERVER_GUARDS.get(player.getUUID());
        // A second removal on the same position by the same player within six ticks is ignored.
        // Held clicks arriving through both paths therefore remove only one face.
        if (guard != null && guard.pos.equals(pos) && now <= guard.until) return;

        BlockState stateBefore = level.getBlockState(pos);
        ItemStack drop;

        // Dust branch. The drop and the bridge flag are taken from the state before the face is
        // removed.
        if (stateBefore.getBlock() instanceof ChromaticDustBlock dust
                && ChromaticDustBlock.occupiedFaceCount(stateBefore) >= 1
                && ChromaticDustBlock.occupiesSupport(stateBefore, selected)) {
            drop = ChromaticDustBlock.dropForFace(
                    level, pos, stateBefore, selected);
            // Mark the removed face's automatic bridge as suppressed.
            dust.setAutomaticBridgeSuppressed(
                    level, pos, stateBefore, selected, true);
            if (level.getBlockEntity(pos)
                    instanceof ChromaticDustBlockEntity blockEntity) {
                blockEntity.clearFace(selected);
            }
            // withoutSupport builds the state without the selected face. materialHostState then
            // picks the host state for what remains.
            BlockState replacement = dust.withoutSupport(
                    level, pos, stateBefore, selected);
            // Resolve the host state for what remains.
            replacement = ChromaticDustBlock.materialHostState(
                    level, pos, replacement);
            level.setBlock(pos, replacement, Block.UPDATE_ALL);
        } else if (level.getBlockEntity(pos) instanceof MountedTraceCarrier carrier
                && carrier.chromaticRedstone$traces().contains(selected)) {
            // Remove only this trace; the host block stays.
            MountedTraceData traces = carrier.chromaticRedstone$traces();
            // Trace branch. Only this trace is removed, and sync pushes the change out.
            drop = ChromaticDustBlock.dropForMaterial(traces.mask(selected),
                    traces.waterproof(selected),
                    traces.block(selected).asItem());
            traces.remove(selected);
            carrier.chromaticRedstone$sync();
        } else {
            return;
        }
        // The guard and the neighbor refreshes follow only a successful removal, since the other
        // branch returns before reaching them.
        SERVER_GUARDS.put(player.getUUID(), new BreakGuard(pos, now + 6L));
        ChromaticDustBlock.refreshAt(level, pos);
        ChromaticDustBlock.traceTopologyChanged(level, pos);
        // Creative players get no drop, as in vanilla.
        if (!player.getAbilities().instabuild && !drop.isEmpty()) {
            Block.popResource(level, pos, drop);
        }
    }

    /**
     * Without a block hit, this returns supports[0] as a fallback, or null when the click plane is
     * required.
     */
    private static Direction selectedSupport(Player player,
                                             BlockPos pos,
                                             Direction[] supports,
                                             boolean requireClickPlane) {
        if (supports.length == 0) return null;
        Direction selected = supports[0];
        HitResult raw = player.pick(
                player.blockInteractionRange(), 1.0F, false);
        if (raw instanceof BlockHitResult hit
                && hit.getBlockPos().equals(pos)) {
            // Clicking the top of floor dust strikes face UP. Its opposite is DOWN, which matches
            // that dust's DOWN support and is picked at once.
            Direction face = hit.getDirection().getOpposite();
            // Prefer the support directly behind the hit face, otherwise the
            // support whose plane is nearest to the hit point.
            for (Direction support : supports) {
                if (support == face) return face;
            }
            // Hit point in block-local coordinates, each axis in 0 to 1.
            Vec3 pierceLocal = hit.getLocation().subtract(Vec3.atLowerCornerOf(pos));
            double best = Double.MAX_VALUE;
            for (Direction support : supports) {
                if (support == null) continue;
                double distance = planeDistance(pierceLocal, support);
                if (distance < best) {
                    best = distance;
                    selected = support;
                }
            }
            // The threshold is in blocks. A hit at y 0.1 is 0.1 from the DOWN plane and is
            // accepted; a hit at y 0.5 is 0.5 away and gives null.
            if (requireClickPlane && best > 0.14) return null;
            return selected;
        }
        return requireClickPlane ? null : selected;
    }

    /**
     * Returns the occupied faces, from the dust state or from a trace carrier's data. Other blocks
     * get an empty array.
     */
    private static Direction[] traceSupports(BlockGetter level,
                                             BlockPos pos,
                                             BlockState state) {
        if (state.getBlock() instanceof ChromaticDustBlock) {
            return ChromaticDustBlock.occupiedSupports(state).toArray(Direction[]::new);
        }
        // A null faces() means the carrier holds no trace data and is treated as having no
        // supports.
        if (level.getBlockEntity(pos) instanceof MountedTraceCarrier carrier
                && carrier.chromaticRedstone$traces().faces() != null) {
            List<Direction> supports = new ArrayList<>();
            for (Direction support : Direction.values()) {
                if (carrier.chromaticRedstone$traces().contains(support)) {
                    supports.add(support);
                }
            }
            return supports.toArray(Direction[]::new);
        }
        return new Direction[0];
    }

    // Distance from a block-local hit point to the plane of the given support face.
    private static double planeDistance(Vec3 hit, Direction support) {
        // Each support face lies on one side of the unit cube. For example, a hit at y 0.9 is 0.1
        // from the UP plane and 0.9 from the DOWN plane.
        return switch (support) {
            case UP -> Math.abs(1.0D - hit.y);
            case DOWN -> Math.abs(hit.y);
            case NORTH -> Math.abs(hit.z);
            case SOUTH -> Math.abs(1.0D - hit.z);
            case WEST -> Math.abs(hit.x);
            case EAST -> Math.abs(1.0D - hit.x);
        };
    }
}
