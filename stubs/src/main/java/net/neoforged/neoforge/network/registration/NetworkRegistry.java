// Stand-in for net.neoforged.neoforge.network.registration.NetworkRegistry (NeoForge 21.1): registered payloads, delivered in-process through their StreamCodec.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new ConcurrentHashMap<>();

    // The player whose client sends server-bound payloads; set by the stand-in host.
    private static volatile Player localPlayer;

    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler, String version, boolean optional,
            boolean toServer, boolean toClient) {
        @SuppressWarnings("unchecked")
        void deliver(CustomPacketPayload payload, Player receiver) {
            ByteBuf buffer = Unpooled.buffer();
            try {
                // Encoding, decoding and the handler all run before the send call returns;
                // NeoForge writes the bytes to the connection instead.
                codec.encode(buffer, (T) payload);
                T copy = codec.decode(buffer);
                handler.handle(copy, new Context(receiver));
            } finally {
                buffer.release();
            }
        }
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // The task runs at once on the calling thread and the future is already complete;
            // NeoForge's context queues it for the game's main thread.
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }

    private NetworkRegistry() {
    }

    static void register(Registration<?> registration) {
        if (PAYLOADS.putIfAbsent(registration.type().id(), registration) != null) {
            throw new IllegalStateException("Payload " + registration.type().id() + " is already registered");
        }
    }

    public static Registration<?> getRegistration(ResourceLocation id) {
        return PAYLOADS.get(id);
    }

    public static void setLocalPlayer(Player player) {
        localPlayer = player;
    }

    public static Player getLocalPlayer() {
        return localPlayer;
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Player sender = localPlayer;
        if (sender == null) throw new IllegalStateException("No client connection to send " + payload.type().id());
        registration(payload, true).deliver(payload, sender);
    }

    public static void sendToClient(Player receiver, CustomPacketPayload payload) {
        registration(payload, false).deliver(payload, receiver);
    }

    private static Registration<?> registration(CustomPacketPayload payload, boolean toServer) {
        ResourceLocation id = payload.type().id();
        Registration<?> registration = PAYLOADS.get(id);
        if (registration == null) throw new IllegalStateException("Unregistered payload " + id);
        if (toServer ? !registration.toServer() : !registration.toClient()) {
            throw new IllegalStateException("Payload " + id + " may not be sent to the " + (toServer ? "server" : "client"));
        }
        return registration;
    }
}
