// Stand-in for net.neoforged.neoforge.network.handling.IPayloadHandler (NeoForge 21.1): plain, only what the mod uses.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

@FunctionalInterface
public interface IPayloadHandler<T extends CustomPacketPayload> {
    void handle(T payload, IPayloadContext context);
}
