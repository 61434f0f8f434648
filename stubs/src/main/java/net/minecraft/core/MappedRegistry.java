// Stand-in for net.minecraft.core.MappedRegistry (Minecraft 1.21.1): the plain writable registry behind Registry.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, T> byKey = new LinkedHashMap<>();
    private final Map<T, ResourceKey<T>> keyByValue = new IdentityHashMap<>();
    private final Map<T, Integer> idByValue = new IdentityHashMap<>();
    private final List<T> byId = new ArrayList<>();
    private final Map<TagKey<T>, List<T>> tags = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public Holder.Reference<T> register(ResourceKey<T> key, T value) {
        // No frozen check here: vanilla refuses registration once the registry is frozen, while
        // this accepts it at any time.
        if (byLocation.containsKey(key.location()))
            throw new IllegalStateException("Adding duplicate key '" + key + "' to registry " + this.key);
        if (keyByValue.containsKey(value))
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + this.key);
        byLocation.put(key.location(), value);
        byKey.put(key, value);
        keyByValue.put(value, key);
        idByValue.put(value, byId.size());
        byId.add(value);
        return new Holder.Reference<>(this, key, value);
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public ResourceLocation getKey(T value) {
        ResourceKey<T> k = keyByValue.get(value);
        return k == null ? null : k.location();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(keyByValue.get(value));
    }

    @Override
    public T get(ResourceLocation id) {
        return id == null ? null : byLocation.get(id);
    }

    @Override
    public T get(ResourceKey<T> key) {
        return key == null ? null : byKey.get(key);
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byLocation.containsKey(id);
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override
    public Holder.Reference<T> wrapAsHolder(T value) {
        ResourceKey<T> k = keyByValue.get(value);
        // Vanilla returns a direct holder for an unregistered value instead of throwing.
        if (k == null) throw new IllegalStateException("Trying to wrap unregistered value " + value + " in " + key);
        return new Holder.Reference<>(this, k, value);
    }

    @Override
    public void bindTags(Map<TagKey<T>, List<T>> newTags) {
        tags.clear();
        newTags.forEach((tag, values) -> tags.put(tag, List.copyOf(values)));
    }

    @Override
    public Iterable<T> getTagOrEmpty(TagKey<T> tag) {
        return tags.getOrDefault(tag, List.of());
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableList(byId).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key + "]";
    }
}
