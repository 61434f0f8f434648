/*
 * Keeps clients' view of hydrophobic water flow values in step with the server's saved data.
 * Single-position changes go to all players tracking the chunk. A login clears everything, a chunk
 * sent to a player is cleared then refilled, and an unwatched chunk is cleared. While refilling,
 * entries whose block is no longer a waterlogged hydrophobic container are pruned from the saved
 * data instead of sent.
 */
package com.drarezo.stickyredstone.network;

import com.drarezo.stickyredstone.block.HydrophobicFlowSavedData;
import com.drarezo.stickyredstone.block.HydrophobicFluidContainer;
import com.drarezo.stickyredstone.block.HydrophobicWaterlogging;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class HydrophobicFlowNetwork {
	private HydrophobicFlowNetwork() {}

	public static void broadcast(ServerLevel level, BlockPos pos, byte flow) {
		PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos),
			HydrophobicFlowSyncPacket.upsert(level.dimension().location(), pos, flow));
	}

	public static void removed(ServerLevel level, BlockPos pos) {
		PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos),
			HydrophobicFlowSyncPacket.remove(level.dimension().location(), pos));
	}

	public static void playerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player)
			PacketDistributor.sendToPlayer(player, HydrophobicFlowSyncPacket.clearAll());
	}

	public static void chunkSent(ChunkWatchEvent.Sent event) {
		ServerPlayer player = event.getPlayer();
		ServerLevel level = event.getLevel();
		ChunkPos chunk = event.getPos();
		// Clear before refilling so the client drops flow values the server no longer holds for
		// this chunk.
		PacketDistributor.sendToPlayer(player, HydrophobicFlowSyncPacket.clearChunk(level.dimension().location(), chunk));
		HydrophobicFlowSavedData data = HydrophobicFlowSavedData.get(level);
		data.forEachInChunk(chunk, (packedPos, flow) -> {
			BlockPos pos = BlockPos.of(packedPos);
			BlockState state = level.getBlockState(pos);
			// All three checks are needed: the block must be a hydrophobic container, have the
			// waterlogged property, and have it set true; hasProperty guards getValue, which
			// throws for a state lacking the property.
			if (state.getBlock() instanceof HydrophobicFluidContainer &&
				state.hasProperty(HydrophobicWaterlogging.WATERLOGGED) &&
				state.getValue(HydrophobicWaterlogging.WATERLOGGED))
				PacketDistributor.sendToPlayer(player,
					HydrophobicFlowSyncPacket.upsert(level.dimension().location(), pos, flow));
			else
				// Drop saved flow for positions that no longer hold hydrophobic water.
				data.remove(pos);
		});
	}

	public static void chunkUnwatched(ChunkWatchEvent.UnWatch event) {
		PacketDistributor.sendToPlayer(event.getPlayer(),
			HydrophobicFlowSyncPacket.clearChunk(event.getLevel().dimension().location(), event.getPos()));
	}
}
