// Stand-in for net.minecraft.core.HolderLookup (Minecraft 1.21.1): lookups answered from registries.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
