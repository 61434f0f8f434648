// Stand-in for net.minecraft.network.RegistryFriendlyByteBuf (Minecraft 1.21.1): a FriendlyByteBuf that knows the registries.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.RegistryAccess;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess) {
        // The registry access is dropped here, while vanilla keeps it for registryAccess().
        super(source);
    }
}
