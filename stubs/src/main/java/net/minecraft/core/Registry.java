// Stand-in for net.minecraft.core.Registry (Minecraft 1.21.1): a plain keyed registry with ids and tags.
package net.minecraft.core;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    ResourceLocation getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    int getId(T value);

    T byId(int id);

    T get(ResourceLocation id);

    T get(ResourceKey<T> key);

    boolean containsKey(ResourceLocation id);

    Set<ResourceLocation> keySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    int size();

    Holder.Reference<T> wrapAsHolder(T value);

    void bindTags(Map<TagKey<T>, List<T>> tags);

    Stream<TagKey<T>> getTagNames();

    Iterable<T> getTagOrEmpty(TagKey<T> tag);

    default boolean containsKey(ResourceKey<T> key) {
        return key.isFor(key()) && containsKey(key.location());
    }

    default Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(containsKey(id) ? get(id) : null);
    }

    default Optional<T> getOptional(ResourceKey<T> key) {
        return key.isFor(key()) ? getOptional(key.location()) : Optional.empty();
    }

    default Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return getOptional(id).map(this::wrapAsHolder);
    }

    default Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        return getOptional(key).map(this::wrapAsHolder);
    }

    default Stream<T> stream() {
        return StreamSupport.stream(spliterator(), false);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, ResourceLocation.parse(id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value);
        return value;
    }
}
