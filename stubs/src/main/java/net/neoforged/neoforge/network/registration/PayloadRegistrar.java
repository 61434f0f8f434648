// Stand-in for net.neoforged.neoforge.network.registration.PayloadRegistrar (NeoForge 21.1): plain, only what the mod uses.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

// Stand-in buffers are plain netty ByteBufs, so codecs only need to accept a ByteBuf.
public class PayloadRegistrar {
    private final String version;
    /**
     * Always false here, since the only call to the private constructor passes false; NeoForge's
     * optional() gives a registrar whose payloads are optional.
     */
    private final boolean optional;

    public PayloadRegistrar(String version) {
        this(version, false);
    }

    private PayloadRegistrar(String version, boolean optional) {
        this.version = version;
        this.optional = optional;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        return register(type, codec, handler, true, false);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        return register(type, codec, handler, false, true);
    }

    private <T extends CustomPacketPayload> PayloadRegistrar register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer, boolean toClient) {
        NetworkRegistry.register(new NetworkRegistry.Registration<>(type, codec, handler, version, optional,
                toServer, toClient));
        return this;
    }
}
