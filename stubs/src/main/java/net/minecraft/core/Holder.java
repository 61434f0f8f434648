// Stand-in for net.minecraft.core.Holder (Minecraft 1.21.1): a value, optionally bound to a registry key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    default boolean is(TagKey<T> tag) {
        return false;
    }

    record Reference<T>(Registry<T> registry, ResourceKey<T> key, T value) implements Holder<T> {
        @Override
        public boolean is(TagKey<T> tag) {
            // Reads the registry's current tag lists on each call, while vanilla's Reference
            // checks a tag set bound to the holder itself.
            return tag.isFor(registry.key()) && contains(registry.getTagOrEmpty(tag), value);
        }

        private static <T> boolean contains(Iterable<T> values, T value) {
            for (T v : values) if (v == value) return true;
            return false;
        }
    }
}
