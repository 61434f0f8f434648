// Stand-in for net.minecraft.core.registries.BuiltInRegistries (Minecraft 1.21.1): the live static registries.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

/**
 * Holds only a few registries and never freezes them, so entries can be added at any time; vanilla
 * freezes its registries after bootstrap and has many more.
 */
public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>(
            ResourceKey.createRegistryKey(Registries.ROOT_REGISTRY_NAME));
    public static final DefaultedRegistry<Block> BLOCK = add(Registries.BLOCK, new DefaultedMappedRegistry<>("air", Registries.BLOCK));
    public static final DefaultedRegistry<Item> ITEM = add(Registries.ITEM, new DefaultedMappedRegistry<>("air", Registries.ITEM));
    public static final DefaultedRegistry<Fluid> FLUID = add(Registries.FLUID, new DefaultedMappedRegistry<>("empty", Registries.FLUID));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(Registries.BLOCK_ENTITY_TYPE,
            new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.CREATIVE_MODE_TAB,
            new MappedRegistry<>(Registries.CREATIVE_MODE_TAB));
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = add(Registries.RECIPE_SERIALIZER,
            new MappedRegistry<>(Registries.RECIPE_SERIALIZER));
    public static final Registry<SoundEvent> SOUND_EVENT = add(Registries.SOUND_EVENT, new MappedRegistry<>(Registries.SOUND_EVENT));

    private BuiltInRegistries() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T, R extends Registry<T>> R add(ResourceKey<Registry<T>> key, R registry) {
        Registry.register((Registry) REGISTRY, key.location(), registry);
        return registry;
    }
}
