// Stand-in for net.minecraft.core.RegistryAccess (Minecraft 1.21.1): access to registries by key.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
        @Override
        public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
            return Optional.empty();
        }
    };

    default <T> Optional<Registry<T>> registry(ResourceKey<? extends Registry<? extends T>> key) {
        return lookup(key);
    }

    @SuppressWarnings("unchecked")
    static RegistryAccess fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new RegistryAccess() {
            @Override
            public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
                return Optional.ofNullable((Registry<T>) registries.get(key.location()));
            }
        };
    }
}
