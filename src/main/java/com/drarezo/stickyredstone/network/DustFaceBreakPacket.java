/*
 * Client-to-server payload asking the server to remove one face of dust at a block position, named
 * by the direction of its supporting face. The codec writes the position as one packed long and
 * the direction as one ordinal byte. The handler runs the removal on the main thread and only when
 * the sender is a server player.
 */
package com.drarezo.stickyredstone.network;

import com.drarezo.stickyredstone.world.CornerDustBreakHandler;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DustFaceBreakPacket(BlockPos pos, Direction support) implements CustomPacketPayload {
	public static final Type<DustFaceBreakPacket> TYPE = new Type<>(
		ResourceLocation.fromNamespaceAndPath("sticky_redstone", "break_dust_face"));

	/**
	 * On decode the byte is wrapped with floorMod, so any byte maps to a valid Direction instead
	 * of throwing: -1 becomes 5 and 7 becomes 1.
	 */
	public static final StreamCodec<ByteBuf, DustFaceBreakPacket> STREAM_CODEC = StreamCodec.of(
		(buffer, packet) -> {
			buffer.writeLong(packet.pos.asLong());
			buffer.writeByte(packet.support.ordinal());
		},
		buffer -> new DustFaceBreakPacket(BlockPos.of(buffer.readLong()),
			Direction.values()[Math.floorMod(buffer.readByte(), Direction.values().length)]));

	public static void handle(DustFaceBreakPacket packet, IPayloadContext context) {
		// enqueueWork moves the world edit off the network thread onto the main server thread.
		context.enqueueWork(() -> {
			if (context.player() instanceof ServerPlayer player) {
				CornerDustBreakHandler.removeFaceFromPacket(player, packet.pos, packet.support);
			}
		});
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
