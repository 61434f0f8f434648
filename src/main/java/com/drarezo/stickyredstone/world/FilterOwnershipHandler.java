/*
 * Keeps stored filters and block ownership records from outliving the block they belong to. Each
 * block event handler sends removed or replaced positions to clear, which deletes both records and
 * tells clients when a filter went away. When placed-block protection is on, placing a filterable
 * block also records the placing player as its owner. The clear runs before that record is
 * written, so the new record survives. Fluid placement and neighbour notifications clear only when
 * the new block id differs from the recorded one.
 */
package com.drarezo.stickyredstone.world;

import com.drarezo.stickyredstone.config.ChromaticConfig;
import com.drarezo.stickyredstone.filter.BlockOwnership;
import com.drarezo.stickyredstone.filter.ComponentFilter;
import com.drarezo.stickyredstone.filter.FilterManager;
import com.drarezo.stickyredstone.filter.FilterSavedData;
import com.drarezo.stickyredstone.network.FilterNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public final class FilterOwnershipHandler {
	private FilterOwnershipHandler() {
	}

	public static void placed(BlockEvent.EntityPlaceEvent event) {
		if (event.isCanceled() || !(event.getLevel() instanceof ServerLevel level)) {
			return;
		}
		// A multi-block placement clears every replaced position; a single placement clears only
		// its own.
		if (event instanceof BlockEvent.EntityMultiPlaceEvent multiPlace) {
			multiPlace.getReplacedBlockSnapshots().forEach(snapshot -> clear(level, snapshot.getPos()));
		} else {
			clear(level, event.getPos());
		}

		// Only a player placing a filterable block becomes its owner.
		if (ChromaticConfig.protectPlacedBlocks()
			&& event.getEntity() instanceof ServerPlayer player && FilterManager.isFilterable(event.getPlacedBlock())) {
			String blockId = BuiltInRegistries.BLOCK.getKey(event.getPlacedBlock().getBlock()).toString();
			FilterSavedData.get(level).putBlockOwner(event.getPos(), new BlockOwnership(player.getUUID(), blockId));
		}
	}

	public static void broken(BlockEvent.BreakEvent event) {
		if (!event.isCanceled() && event.getLevel() instanceof ServerLevel level) {
			clear(level, event.getPos());
		}
	}

	public static void exploded(ExplosionEvent.Detonate event) {
		if (event.getLevel() instanceof ServerLevel level) {
			// Every position in the explosion's affected list is cleared.
			event.getAffectedBlocks().forEach(pos -> clear(level, pos));
		}
	}

	public static void fluidPlaced(BlockEvent.FluidPlaceBlockEvent event) {
		if (!event.isCanceled() && event.getLevel() instanceof ServerLevel level) {
			clearIfChanged(level, event.getPos(), event.getNewState());
		}
	}

	public static void changed(BlockEvent.NeighborNotifyEvent event) {
		if (event.getLevel() instanceof ServerLevel level) {
			clearIfChanged(level, event.getPos(), event.getState());
		}
	}

	/**
	 * Clear the filter and ownership at a position once it holds a different
	 * block. A piston turning into moving_piston still counts as the same block.
	 */
	private static void clearIfChanged(ServerLevel level, BlockPos pos, BlockState nextState) {
		FilterSavedData data = FilterSavedData.get(level);
		ComponentFilter filter = data.get(pos);
		BlockOwnership owner = data.getBlockOwner(pos);
		// Most positions hold neither record, so they return before any block id lookup.
		if (filter == null && owner == null) {
			return;
		}
		String nextId = BuiltInRegistries.BLOCK.getKey(nextState.getBlock()).toString();
		boolean movingPiston = nextState.is(Blocks.MOVING_PISTON);
		// A missing record counts as matching. Example: a filter saved on a sticky piston survives
		// that block becoming a moving piston.
		boolean filterMatches = filter == null || nextId.equals(filter.blockId())
			|| (movingPiston && isPiston(filter.blockId()));
		boolean ownerMatches = owner == null || nextId.equals(owner.blockId())
			|| (movingPiston && isPiston(owner.blockId()));
		// A mismatch on either record clears both.
		if (!filterMatches || !ownerMatches) {
			clear(level, pos);
		}
	}

	private static boolean isPiston(String blockId) {
		return blockId.equals("minecraft:piston") || blockId.equals("minecraft:sticky_piston");
	}

	private static void clear(ServerLevel level, BlockPos pos) {
		FilterSavedData data = FilterSavedData.get(level);
		// Clients are told about a removal only when a filter was actually stored; the owner
		// record is removed either way.
		if (data.remove(pos)) {
			FilterNetwork.removed(level, pos);
		}
		data.removeBlockOwner(pos);
	}

	/** Clears the filter and ownership of a block replaced by a trace. */
	static void replacedByTrace(ServerLevel level, BlockPos pos) {
		clear(level, pos);
	}
}
