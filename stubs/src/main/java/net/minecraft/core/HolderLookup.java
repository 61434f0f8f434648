// Stand-in for net.minecraft.core.HolderLookup (Minecraft 1.21.1): lookups answered from registries.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup {
    interface Provider {
        <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key);
    }
}
