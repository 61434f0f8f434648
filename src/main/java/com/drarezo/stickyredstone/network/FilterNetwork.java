/*
 * Registers the mod's payloads and keeps each client's copy of component filters in step with the
 * server. Filter changes go to every player tracking the chunk as upserts or removals. A login
 * sends a clear-all, a chunk sent to a player is first cleared and then refilled from saved data,
 * and an unwatched chunk is cleared.
 */
package com.drarezo.stickyredstone.network;

import com.drarezo.stickyredstone.EditionProfile;
import com.drarezo.stickyredstone.filter.ComponentFilter;
import com.drarezo.stickyredstone.filter.FilterManager;
import com.drarezo.stickyredstone.filter.FilterSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class FilterNetwork {
	private FilterNetwork() {}

	public static void register(RegisterPayloadHandlersEvent event) {
		// Protocol version string for this registrar; each payload below is registered only when
		// the edition profile enables it.
		var registrar = event.registrar("4");
		if (EditionProfile.hasWaterproofIntegration())
			registrar.playToClient(HydrophobicFlowSyncPacket.TYPE, HydrophobicFlowSyncPacket.STREAM_CODEC, HydrophobicFlowSyncPacket::handle);
		if (EditionProfile.hasFaceBreakPayload())
			registrar.playToServer(DustFaceBreakPacket.TYPE, DustFaceBreakPacket.STREAM_CODEC, DustFaceBreakPacket::handle);
	}

	public static void broadcast(ServerLevel level, BlockPos pos, ComponentFilter filter) {
		PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos), packet(level, pos, filter));
	}

	public static void removed(ServerLevel level, BlockPos pos) {
		PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos),
			FilterSyncPacket.remove(level.dimension().location(), pos));
	}

	public static void playerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player)
			PacketDistributor.sendToPlayer(player, FilterSyncPacket.clearAll());
	}

	public static void chunkSent(ChunkWatchEvent.Sent event) {
		ServerPlayer player = event.getPlayer();
		ServerLevel level = event.getLevel();
		ChunkPos chunk = event.getPos();
		// Clearing the chunk first drops stale client entries even when the saved data now holds
		// none for it.
		PacketDistributor.sendToPlayer(player, FilterSyncPacket.clearChunk(level.dimension().location(), chunk));
		// Saved data only supplies positions; the filter itself is looked up through
		// FilterManager, and positions where that yields null are skipped.
		FilterSavedData.get(level).forEachInChunk(chunk, (packedPos, ignored) -> {
			BlockPos pos = BlockPos.of(packedPos);
			ComponentFilter filter = FilterManager.get(level, pos);
			if (filter != null)
				PacketDistributor.sendToPlayer(player, packet(level, pos, filter));
		});
	}

	public static void chunkUnwatched(ChunkWatchEvent.UnWatch event) {
		PacketDistributor.sendToPlayer(event.getPlayer(),
			FilterSyncPacket.clearChunk(event.getLevel().dimension().location(), event.getPos()));
	}

	/**
	 * Builds an upsert carrying the filter's input, output, left and right masks with its
	 * dimension and position.
	 */
	private static FilterSyncPacket packet(ServerLevel level, BlockPos pos, ComponentFilter filter) {
		return FilterSyncPacket.upsert(level.dimension().location(), pos,
			filter.inputMask(), filter.outputMask(), filter.leftMask(), filter.rightMask());
	}
}
