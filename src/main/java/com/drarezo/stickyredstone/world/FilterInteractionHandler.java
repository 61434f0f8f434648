/*
 * Handles right-clicks on filterable redstone components so that a channel mask taken from the
 * held item can be set or cleared on one endpoint of a component. Each filter is stored per
 * position in the level's saved filter data and sent to clients. For repeaters and comparators,
 * the hit point is turned into the diode's own forward/right frame and matched against fixed torch
 * or target points. A diode click that misses every endpoint cycles the delay or mode instead.
 * Ownership rules are checked before any edit, and after each stored change refreshComponent
 * pushes block updates to the component, its neighbours and adjacent wire so signals are
 * recomputed.
 */
package com.drarezo.stickyredstone.world;

import com.drarezo.stickyredstone.block.ChromaticDustBlock;
import com.drarezo.stickyredstone.block.ChromaticLampBlock;
import com.drarezo.stickyredstone.block.MountedDiode;
import com.drarezo.stickyredstone.compat.CreateRedstoneLinkCompat;
import com.drarezo.stickyredstone.compat.CreateSignalReceiverCompat;
import com.drarezo.stickyredstone.config.ChromaticConfig;
import com.drarezo.stickyredstone.filter.BlockOwnership;
import com.drarezo.stickyredstone.filter.ComponentFilter;
import com.drarezo.stickyredstone.filter.FilterEndpoint;
import com.drarezo.stickyredstone.filter.FilterManager;
import com.drarezo.stickyredstone.filter.FilterSavedData;
import com.drarezo.stickyredstone.mixin.ComparatorBlockInvoker;
import com.drarezo.stickyredstone.mixin.RedStoneWireBlockInvoker;
import com.drarezo.stickyredstone.network.FilterNetwork;
import com.drarezo.stickyredstone.signal.ChannelMask;
import com.drarezo.stickyredstone.signal.DiodeSignals;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.RepeaterBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ComparatorMode;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.joml.Vector3f;

public final class FilterInteractionHandler {
	/**
	 * Squared radius of each repeater torch target, about 0.235 blocks; distances stay squared so
	 * no square root is needed.
	 */
	private static final double TORCH_RADIUS_SQUARED = 0.055;

	/**
	 * Squared radius of each comparator target, 0.25 blocks; a hit must be strictly closer than
	 * this to count.
	 */
	private static final double COMPARATOR_TARGET_RADIUS_SQUARED = 0.0625;

	private FilterInteractionHandler() {
	}

	/**
	 * Tells callers whether a non-sneaking click with a mask-giving item lands on a repeater or
	 * comparator endpoint. It uses the same hit-test as rightClickBlock and changes nothing.
	 */
	public static boolean targetsDiodeEndpoint(PlayerInteractEvent.RightClickBlock event) {
		if (!ChromaticConfig.componentFiltersEnabled() || event.getEntity().isShiftKeyDown() || DustInteractionHandler.heldMask(event.getItemStack()) == null) {
			return false;
		}

		BlockState state = event.getLevel().getBlockState(event.getPos());
		if (!(state.getBlock() instanceof RepeaterBlock) && !(state.getBlock() instanceof ComparatorBlock) || !FilterManager.isFilterable(state)) {
			return false;
		}

		// Subtracting the block position gives the hit in block-local coordinates, 0 to 1 on each
		// axis.
		return diodeEndpointAt(state,
			event.getHitVec().getLocation().x - event.getPos().getX(),
			event.getHitVec().getLocation().y - event.getPos().getY(),
			event.getHitVec().getLocation().z - event.getPos().getZ()) != null;
	}

	/**
	 * Branches are tried in order: sneaking with a mask on a lever or button, then sneaking with
	 * an empty hand to remove the whole filter, then a plain click with a mask to toggle one
	 * endpoint. A branch that acts calls finish before it changes anything, and world changes
	 * happen only on a ServerLevel.
	 */
	public static void rightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		if (!ChromaticConfig.componentFiltersEnabled()) {
			return;
		}

		BlockPos pos = event.getPos();
		BlockState state = event.getLevel().getBlockState(pos);
		if (!FilterManager.isFilterable(state)) {
			return;
		}

		ItemStack held = event.getItemStack();
		ChannelMask mask = DustInteractionHandler.heldMask(held);
		Player player = event.getEntity();
		// Sneaking would skip the block's own use action, so the lever or button is worked here
		// directly. A button that is already powered is left alone.
		if (mask != null && player.isShiftKeyDown() && (state.getBlock() instanceof LeverBlock || state.getBlock() instanceof ButtonBlock)) {
			finish(event);
			if (event.getLevel().isClientSide) {
				return;
			}

			// Sneaking with dust still operates levers and buttons.
			if (state.getBlock() instanceof LeverBlock lever) {
				lever.pull(state, event.getLevel(), pos, player);
			} else if (state.getBlock() instanceof ButtonBlock button && !state.getValue(ButtonBlock.POWERED)) {
				button.press(state, event.getLevel(), pos, player);
			}
			return;
		}

		// Removes every endpoint at once; a position with no stored filter is left to normal
		// handling.
		if (player.isShiftKeyDown() && held.isEmpty()) {
			if (!(event.getLevel() instanceof ServerLevel level)) {
				return;
			}
			ComponentFilter filter = FilterSavedData.get(level).get(pos);
			if (filter == null) {
				return;
			}
			finish(event);
			if (!canEdit(level, pos, player, filter)) {
				return;
			}
			FilterSavedData.get(level).remove(pos);
			FilterNetwork.removed(level, pos);
			player.displayClientMessage(Component.translatable("message.chromatic_redstone.filter_removed"), true);
			refreshComponent(level, pos);
			return;
		}

		// From here on, a mask is required and the player must not be sneaking.
		if (mask == null || player.isShiftKeyDown()) {
			return;
		}

		FilterEndpoint endpoint = endpointFor(event, state);
		if (endpoint == null) {
			// Only repeaters and comparators can reach this with no endpoint, because endpointFor
			// returns one for every other block. The click is consumed and acts like a normal use
			// of the diode.
			if (state.getBlock() instanceof RepeaterBlock || state.getBlock() instanceof ComparatorBlock) {
				finish(event);
				if (event.getLevel() instanceof ServerLevel level) {
					useDiodeBase(level, pos, state, player);
				}
			}
			return;
		}

		finish(event);
		if (!(event.getLevel() instanceof ServerLevel level)) {
			return;
		}

		FilterSavedData data = FilterSavedData.get(level);
		ComponentFilter old = data.get(pos);
		if (!canEdit(level, pos, player, old)) {
			return;
		}
		String blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
		// A new filter starts with both masks at zero, the current block id and the clicking
		// player as owner.
		ComponentFilter next = old == null ? new ComponentFilter(0, 0, blockId, player.getUUID()) : old;
		int oldMask = next.mask(endpoint);
		// Clicking with the mask that is already set toggles it off. Example: the input holds bits
		// 4 and the held mask is 4, so newMask becomes 0; a held mask of 2 would replace it with
		// 2.
		int newMask = oldMask == mask.bits() ? 0 : mask.bits();
		next = next.with(endpoint, newMask, player.getUUID());
		// Once no endpoint keeps a mask, the entry is dropped rather than stored empty, and
		// clients are told it was removed.
		if (next.isEmpty()) {
			data.remove(pos);
			FilterNetwork.removed(level, pos);
			player.displayClientMessage(Component.translatable("message.chromatic_redstone.filter_removed"), true);
		} else {
			data.put(pos, next);
			FilterNetwork.broadcast(level, pos, next);
			String key = switch (endpoint) {
				case INPUT -> "message.chromatic_redstone.input_filter";
				case OUTPUT -> "message.chromatic_redstone.output_filter";
				case LEFT -> "message.chromatic_redstone.left_filter";
				case RIGHT -> "message.chromatic_redstone.right_filter";
			};
			player.displayClientMessage(Component.translatable(key, newMask == 0
				? Component.translatable("message.chromatic_redstone.unfiltered")
				: mask.serializedName()), true);
		}
		// Runs in both branches so neighbours react to the new or removed filter at once.
		refreshComponent(level, pos);
		// Particles mark only an endpoint that was set, not one that was just cleared.
		if (newMask != 0) {
			spawnSetParticles(level, pos, endpoint, state, mask);
		}
	}

	/**
	 * Whether the player may change the filter here. With ownership options
	 * enabled, a changed block frees the old owner's claim.
	 */
	private static boolean canEdit(ServerLevel level, BlockPos pos, Player player, ComponentFilter filter) {
		// A filter with no recorded owner can be changed by anyone.
		if (ChromaticConfig.onlyFilterOwnerCanChange() && filter != null && filter.owner() != null && !filter.owner().equals(player.getUUID())) {
			player.displayClientMessage(Component.translatable("message.chromatic_redstone.filter_owned"), true);
			return false;
		}
		if (ChromaticConfig.protectPlacedBlocks()) {
			FilterSavedData data = FilterSavedData.get(level);
			BlockOwnership ownership = data.getBlockOwner(pos);
			if (ownership != null) {
				// An ownership record whose block id no longer matches the block at pos is stale;
				// it is deleted and not enforced.
				String currentBlock = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock()).toString();
				if (!currentBlock.equals(ownership.blockId())) {
					data.removeBlockOwner(pos);
					ownership = null;
				}
			}
			if (ownership != null && !ownership.owner().equals(player.getUUID())) {
				player.displayClientMessage(Component.translatable("message.chromatic_redstone.block_owned"), true);
				return false;
			}
		}
		return true;
	}

	/**
	 * Links are tested before the generic checks so that their receive or transmit role decides
	 * the endpoint.
	 */
	private static FilterEndpoint endpointFor(PlayerInteractEvent.RightClickBlock event, BlockState state) {
		if (CreateRedstoneLinkCompat.isLink(state)) {
			// A receiving link filters its output, a transmitting link its input.
			return CreateRedstoneLinkCompat.isReceiver(state) ? FilterEndpoint.OUTPUT : FilterEndpoint.INPUT;
		}
		if (CreateSignalReceiverCompat.isReceiver(state)) {
			return FilterEndpoint.INPUT;
		}
		if (state.getBlock() instanceof RepeaterBlock) {
			return repeaterEndpoint(event, state);
		}
		if (state.getBlock() instanceof ComparatorBlock) {
			return comparatorEndpoint(event, state);
		}
		// For any other block, a source has its output filtered and everything else has its input
		// filtered.
		return FilterManager.isSource(state) ? FilterEndpoint.OUTPUT : FilterEndpoint.INPUT;
	}

	private static FilterEndpoint repeaterEndpoint(PlayerInteractEvent.RightClickBlock event, BlockState state) {
		return diodeEndpointAt(state,
			event.getHitVec().getLocation().x - event.getPos().getX(),
			event.getHitVec().getLocation().y - event.getPos().getY(),
			event.getHitVec().getLocation().z - event.getPos().getZ());
	}

	/**
	 * Repeater hit-test in the repeater's own frame, relative to the block
	 * centre. The input torch moves with the delay, the output torch is fixed.
	 */
	public static FilterEndpoint repeaterEndpointAt(BlockState state, double forward, double right) {
		int delay = state.getValue(RepeaterBlock.DELAY);
		// The input torch moves 0.125 further forward per delay step: delay 1 gives -0.0625 and
		// delay 4 gives 0.3125.
		double inputForward = -0.0625 + (delay - 1) * 0.125;
		LocalHit hit = new LocalHit(forward, right);
		// Input is tested first. At delay 1 the two centres are about 0.25 apart, so the circles
		// overlap, and a hit inside both counts as input.
		if (hit.distanceSquared(inputForward, 0.0) <= TORCH_RADIUS_SQUARED) {
			return FilterEndpoint.INPUT;
		}
		if (hit.distanceSquared(-0.31, 0.0) <= TORCH_RADIUS_SQUARED) {
			return FilterEndpoint.OUTPUT;
		}
		return null;
	}

	private static FilterEndpoint comparatorEndpoint(PlayerInteractEvent.RightClickBlock event, BlockState state) {
		return diodeEndpointAt(state,
			event.getHitVec().getLocation().x - event.getPos().getX(),
			event.getHitVec().getLocation().y - event.getPos().getY(),
			event.getHitVec().getLocation().z - event.getPos().getZ());
	}

	/**
	 * Comparator hit-test: the nearest of the four endpoint targets within the
	 * target radius.
	 */
	public static FilterEndpoint comparatorEndpointAt(double forward, double right) {
		LocalHit hit = new LocalHit(forward, right);
		// Input and output lie on the centre line; the side targets sit slightly toward the input,
		// one on each side.
		return nearestEndpoint(hit,
			new EndpointTarget(FilterEndpoint.INPUT, 0.3, 0.0),
			new EndpointTarget(FilterEndpoint.OUTPUT, -0.3, 0.0),
			new EndpointTarget(FilterEndpoint.LEFT, 0.125, -0.25),
			new EndpointTarget(FilterEndpoint.RIGHT, 0.125, 0.25));
	}

	private static FilterEndpoint nearestEndpoint(LocalHit hit, EndpointTarget... targets) {
		FilterEndpoint nearest = null;
		// Starting at the radius means a target counts only if the hit is strictly inside it. When
		// two distances are equal, the earlier target in the list wins.
		double nearestDistance = COMPARATOR_TARGET_RADIUS_SQUARED;
		for (EndpointTarget target : targets) {
			double distance = hit.distanceSquared(target.forward(), target.right());
			if (distance < nearestDistance) {
				nearestDistance = distance;
				nearest = target.endpoint();
			}
		}
		return nearest;
	}

	/**
	 * Classify a click on a repeater or comparator, given relative to the block
	 * position (0..1 on each axis). Returns null when no endpoint is near.
	 */
	public static FilterEndpoint diodeEndpointAt(BlockState state, double x, double y, double z) {
		// Shifting each axis by 0.5 centres the hit on the block before it is projected.
		LocalHit hit = localHit(state, x - 0.5, y - 0.5, z - 0.5);
		if (state.getBlock() instanceof RepeaterBlock) {
			return repeaterEndpointAt(state, hit.forward(), hit.right());
		}
		if (state.getBlock() instanceof ComparatorBlock) {
			return comparatorEndpointAt(hit.forward(), hit.right());
		}
		return null;
	}

	/** Project a block-centred click onto the tile's input/right axes. */
	private static LocalHit localHit(BlockState state, double x, double y, double z) {
		Direction facing = DiodeSignals.inputDirection(state);
		Direction rightDir = DiodeSignals.sideDirections(state)[1];
		// Dot products with the unit direction steps give the hit's component along each axis.
		// Example: an input direction of north (step z -1) and a hit at z offset -0.3 give forward
		// 0.3, which is the comparator input target.
		double forward = x * facing.getStepX() + y * facing.getStepY() + z * facing.getStepZ();
		double right = x * rightDir.getStepX() + y * rightDir.getStepY() + z * rightDir.getStepZ();
		return new LocalHit(forward, right);
	}

	private static void useDiodeBase(ServerLevel level, BlockPos pos, BlockState state, Player player) {
		// A player without build permission still has the click consumed, but nothing changes.
		if (!player.getAbilities().mayBuild) {
			return;
		}
		if (state.getBlock() instanceof RepeaterBlock) {
			// Cycling wraps the delay from its highest value back to the lowest.
			level.setBlock(pos, state.cycle(RepeaterBlock.DELAY), Block.UPDATE_ALL);
		} else if (state.getBlock() instanceof ComparatorBlock) {
			BlockState next = state.cycle(ComparatorBlock.MODE);
			// Subtract mode gets the higher click pitch.
			float pitch = next.getValue(ComparatorBlock.MODE) == ComparatorMode.SUBTRACT ? 0.55F : 0.5F;
			level.playSound(null, pos, SoundEvents.COMPARATOR_CLICK, SoundSource.BLOCKS, 0.3F, pitch);
			// setBlock notifies only clients here. The invoked comparator method then recomputes
			// the output from the new state, so it must run after that state is stored.
			level.setBlock(pos, next, Block.UPDATE_CLIENTS);
			((ComparatorBlockInvoker) state.getBlock()).chromaticRedstone$refreshOutputState(level, pos, next);
		}
	}

	/** Eight particles in the new mask colour at the endpoint just set. */
	private static void spawnSetParticles(ServerLevel level, BlockPos pos, FilterEndpoint endpoint, BlockState state, ChannelMask mask) {
		LocalPoint point = endpointPoint(endpoint, state);
		int color = mask.displayColor(mask.bits());
		// The colour is packed as 0xRRGGBB, and each byte is scaled to 0..1, so 0xFF8000 becomes
		// about (1.0, 0.5, 0.0). Eight particles spread 0.08 blocks around the point.
		level.sendParticles(new DustParticleOptions(new Vector3f(((color >> 16) & 255) / 255F, ((color >> 8) & 255) / 255F, (color & 255) / 255F), 1.0F),
			pos.getX() + point.x(), pos.getY() + point.y(), pos.getZ() + point.z(), 8, 0.08, 0.08, 0.08, 0.0);
	}

	/**
	 * Endpoint position in block-local space. Non-diode blocks use a point above
	 * the top face; for diodes the point is offset away from the supporting face.
	 */
	static LocalPoint endpointPoint(FilterEndpoint endpoint, BlockState state) {
		if (!(state.getBlock() instanceof RepeaterBlock) && !(state.getBlock() instanceof ComparatorBlock)) {
			return new LocalPoint(0.5, 1.08, 0.5);
		}

		Direction facing = DiodeSignals.inputDirection(state);
		Direction rightDirection = DiodeSignals.sideDirections(state)[1];
		// A diode that is not a MountedDiode is treated as resting on the floor.
		Direction support = MountedDiode.compatibleBlock(state) instanceof MountedDiode mounted
			? mounted.supportDirection(state)
			: Direction.DOWN;
		double forward;
		double right;
		if (state.getBlock() instanceof RepeaterBlock) {
			int delay = state.getValue(RepeaterBlock.DELAY);
			// These match the hit-test torch positions, with the output at -0.3125.
			forward = endpoint == FilterEndpoint.INPUT ? -0.0625 + (delay - 1) * 0.125 : -0.3125;
			right = 0.0;
		} else {
			forward = switch (endpoint) {
				case INPUT -> 0.3;
				case OUTPUT -> -0.3;
				case LEFT, RIGHT -> 0.125;
			};
			right = endpoint == FilterEndpoint.LEFT ? -0.25 : endpoint == FilterEndpoint.RIGHT ? 0.25 : 0.0;
		}
		Direction outward = support.getOpposite();
		// Each axis adds the forward and right offsets along their directions and lifts the point
		// 0.16 away from the supporting face. Example: a floor diode with input direction east and
		// forward 0.3 gives x 0.8, y 0.66, z 0.5.
		double x = 0.5 + forward * facing.getStepX() + right * rightDirection.getStepX() + outward.getStepX() * 0.160;
		double y = 0.5 + forward * facing.getStepY() + right * rightDirection.getStepY() + outward.getStepY() * 0.160;
		double z = 0.5 + forward * facing.getStepZ() + right * rightDirection.getStepZ() + outward.getStepZ() * 0.160;
		return new LocalPoint(x, y, z);
	}

	private static void finish(PlayerInteractEvent.RightClickBlock event) {
		// Cancelling with SUCCESS stops the block's own use action and further handling of the
		// click, while still reporting the click as handled.
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.SUCCESS);
	}

	/**
	 * Propagate a filter edit: update the component, its neighbours and the
	 * dust next to it.
	 */
	static void refreshComponent(ServerLevel level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		// Link blocks get their own notification on top of the block updates below.
		if (CreateRedstoneLinkCompat.isLink(state)) {
			CreateRedstoneLinkCompat.filterChanged(level, pos);
		}
		// Makes the component re-read its inputs under the new filter.
		level.neighborChanged(state, pos, state.getBlock(), pos, false);
		level.updateNeighborsAt(pos, state.getBlock());
		for (Direction direction : Direction.values()) {
			BlockPos adjacent = pos.relative(direction);
			// Updating around each neighbour also reaches blocks two steps away.
			level.updateNeighborsAt(adjacent, state.getBlock());
			BlockState adjacentState = level.getBlockState(adjacent);
			if (adjacentState.getBlock() instanceof ChromaticDustBlock) {
				ChromaticDustBlock.refreshAt(level, adjacent);
			} else if (adjacentState.getBlock() instanceof RedStoneWireBlock) {
				// Recompute vanilla wire connections, which may depend on the filter.
				BlockState connected = ((RedStoneWireBlockInvoker) Blocks.REDSTONE_WIRE)
					.chromaticRedstone$getConnectionState(level, adjacentState, adjacent);
				// A connection state is written only when it changed, and only clients are
				// notified.
				if (connected != adjacentState) {
					level.setBlock(adjacent, connected, Block.UPDATE_CLIENTS);
				}
			}
		}
		if (state.getBlock() instanceof ChromaticLampBlock) {
			ChromaticLampBlock.refreshNow(level, pos);
		}
	}

	/** A click in a diode's local frame, relative to the block centre. */
	record LocalHit(double forward, double right) {
		double distanceSquared(double targetForward, double targetRight) {
			double df = forward - targetForward;
			double dr = right - targetRight;
			return df * df + dr * dr;
		}
	}

	record EndpointTarget(FilterEndpoint endpoint, double forward, double right) {
	}

	/**
	 * Coordinates are in blocks, measured from the block's minimum corner.
	 */
	record LocalPoint(double x, double y, double z) {
	}
}
