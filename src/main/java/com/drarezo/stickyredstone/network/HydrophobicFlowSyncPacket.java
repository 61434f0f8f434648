/*
 * Server-to-client payload carrying one hydrophobic flow byte for a position, or an instruction to
 * remove a position, clear a chunk, or clear everything. Its layout and factories follow the
 * filter sync packet with a single flow byte in place of the four masks. The handler passes the
 * packet to the client flow store on the main thread, only on the client dist.
 */
package com.drarezo.stickyredstone.network;

import com.drarezo.stickyredstone.client.ClientHydrophobicFlow;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record HydrophobicFlowSyncPacket(ResourceLocation dimension, BlockPos pos, long chunk, byte flow, byte action)
	implements CustomPacketPayload {
	/**
	 * Action codes written as the last byte; decode passes any value through unchecked.
	 */
	public static final byte UPSERT = 0;
	public static final byte REMOVE = 1;
	public static final byte CLEAR_CHUNK = 2;
	public static final byte CLEAR_ALL = 3;

	public static final Type<HydrophobicFlowSyncPacket> TYPE = new Type<>(
		ResourceLocation.fromNamespaceAndPath("sticky_redstone", "hydrophobic_flow_sync"));

	public static final StreamCodec<ByteBuf, HydrophobicFlowSyncPacket> STREAM_CODEC = StreamCodec.of(
		(buffer, packet) -> encode(buffer, packet), buffer -> decode(buffer));

	/**
	 * Order is dimension, position, chunk, flow, action, and decode reads in the same order;
	 * changing one side alone corrupts every later field.
	 */
	private static void encode(ByteBuf buffer, HydrophobicFlowSyncPacket packet) {
		ResourceLocation.STREAM_CODEC.encode(buffer, packet.dimension);
		buffer.writeLong(packet.pos.asLong());
		buffer.writeLong(packet.chunk);
		buffer.writeByte(packet.flow);
		buffer.writeByte(packet.action);
	}

	private static HydrophobicFlowSyncPacket decode(ByteBuf buffer) {
		return new HydrophobicFlowSyncPacket(ResourceLocation.STREAM_CODEC.decode(buffer), BlockPos.of(buffer.readLong()),
			buffer.readLong(), buffer.readByte(), buffer.readByte());
	}

	public static HydrophobicFlowSyncPacket upsert(ResourceLocation dimension, BlockPos pos, byte flow) {
		// The chunk is computed from pos, so upsert and remove entries always agree with their
		// position.
		return new HydrophobicFlowSyncPacket(dimension, pos, ChunkPos.asLong(pos), flow, UPSERT);
	}

	public static HydrophobicFlowSyncPacket remove(ResourceLocation dimension, BlockPos pos) {
		return new HydrophobicFlowSyncPacket(dimension, pos, ChunkPos.asLong(pos), (byte)0, REMOVE);
	}

	/**
	 * No single block is involved, so pos is BlockPos.ZERO and flow is zero.
	 */
	public static HydrophobicFlowSyncPacket clearChunk(ResourceLocation dimension, ChunkPos chunk) {
		return new HydrophobicFlowSyncPacket(dimension, BlockPos.ZERO, chunk.toLong(), (byte)0, CLEAR_CHUNK);
	}

	public static HydrophobicFlowSyncPacket clearAll() {
		// The codec always writes a dimension and chunk, so clear-all fills them with overworld
		// and chunk zero.
		return new HydrophobicFlowSyncPacket(ResourceLocation.withDefaultNamespace("overworld"), BlockPos.ZERO,
			ChunkPos.ZERO.toLong(), (byte)0, CLEAR_ALL);
	}

	public static void handle(HydrophobicFlowSyncPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> {
			// Checking the dist keeps the client-only class unreached on a dedicated server.
			if (FMLLoader.getDist() == Dist.CLIENT)
				ClientHydrophobicFlow.accept(packet);
		});
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
