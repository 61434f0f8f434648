// Stand-in for net.minecraft.core.DefaultedRegistry (Minecraft 1.21.1): a registry that answers unknown ids with a default.
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
