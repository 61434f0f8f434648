// Stand-in for net.minecraft.core.RegistryAccess (Minecraft 1.21.1): access to registries by key.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };

    static RegistryAccess fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new RegistryAccess() {
        };
    }
}
