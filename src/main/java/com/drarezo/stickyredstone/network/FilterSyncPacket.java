/*
 * Server-to-client payload that edits the client filter cache with one of four actions: upsert a
 * filter's masks at a position, remove a position, clear a chunk, or clear everything. Every field
 * is always written, so the factory methods set fields unrelated to the action to zero,
 * BlockPos.ZERO or fixed values. The handler hands the packet to the client cache on the main
 * thread.
 */
package com.drarezo.stickyredstone.network;

import com.drarezo.stickyredstone.client.ClientFilterCache;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record FilterSyncPacket(ResourceLocation dimension, BlockPos pos, long chunk, byte inputMask,
	byte outputMask, byte leftMask, byte rightMask, byte action) implements CustomPacketPayload {
	/**
	 * Action codes stored in the final byte; the decoder passes any byte through unchecked.
	 */
	public static final byte UPSERT = 0;
	public static final byte REMOVE = 1;
	public static final byte CLEAR_CHUNK = 2;
	public static final byte CLEAR_ALL = 3;

	public static final Type<FilterSyncPacket> TYPE = new Type<>(
		ResourceLocation.fromNamespaceAndPath("sticky_redstone", "filter_sync"));

	public static final StreamCodec<ByteBuf, FilterSyncPacket> STREAM_CODEC = StreamCodec.of(
		(buffer, packet) -> encode(buffer, packet), buffer -> decode(buffer));

	/**
	 * Wire layout is dimension id, packed position, packed chunk, four mask bytes, then the action
	 * byte; decode must read in exactly this order or every later field shifts.
	 */
	private static void encode(ByteBuf buffer, FilterSyncPacket packet) {
		ResourceLocation.STREAM_CODEC.encode(buffer, packet.dimension);
		buffer.writeLong(packet.pos.asLong());
		buffer.writeLong(packet.chunk);
		buffer.writeByte(packet.inputMask);
		buffer.writeByte(packet.outputMask);
		buffer.writeByte(packet.leftMask);
		buffer.writeByte(packet.rightMask);
		buffer.writeByte(packet.action);
	}

	private static FilterSyncPacket decode(ByteBuf buffer) {
		return new FilterSyncPacket(ResourceLocation.STREAM_CODEC.decode(buffer), BlockPos.of(buffer.readLong()),
			buffer.readLong(), buffer.readByte(), buffer.readByte(), buffer.readByte(), buffer.readByte(), buffer.readByte());
	}

	public static FilterSyncPacket upsert(ResourceLocation dimension, BlockPos pos, byte input, byte output,
		byte left, byte right) {
		// chunk is derived from pos, so it always agrees with the position for upserts and
		// removals.
		return new FilterSyncPacket(dimension, pos, ChunkPos.asLong(pos), input, output, left, right, UPSERT);
	}

	public static FilterSyncPacket remove(ResourceLocation dimension, BlockPos pos) {
		return new FilterSyncPacket(dimension, pos, ChunkPos.asLong(pos), (byte)0, (byte)0, (byte)0, (byte)0, REMOVE);
	}

	/**
	 * A chunk clear has no single block, so pos is BlockPos.ZERO and only dimension and chunk
	 * carry information.
	 */
	public static FilterSyncPacket clearChunk(ResourceLocation dimension, ChunkPos chunk) {
		return new FilterSyncPacket(dimension, BlockPos.ZERO, chunk.toLong(), (byte)0, (byte)0, (byte)0, (byte)0, CLEAR_CHUNK);
	}

	public static FilterSyncPacket clearAll() {
		// Clear-all targets no dimension, yet the codec always writes one, so overworld and chunk
		// zero fill those slots.
		return new FilterSyncPacket(ResourceLocation.withDefaultNamespace("overworld"), BlockPos.ZERO,
			ChunkPos.ZERO.toLong(), (byte)0, (byte)0, (byte)0, (byte)0, CLEAR_ALL);
	}

	public static void handle(FilterSyncPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> {
			// The dist check keeps the client-only cache class from being reached on a dedicated
			// server.
			if (FMLLoader.getDist() == Dist.CLIENT)
				ClientFilterCache.accept(packet);
		});
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
