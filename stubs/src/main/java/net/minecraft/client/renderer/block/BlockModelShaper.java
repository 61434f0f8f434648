// Stand-in for net.minecraft.client.renderer.block.BlockModelShaper (Minecraft 1.21.1): baked models by block state.
package net.minecraft.client.renderer.block;

import java.util.Comparator;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockModelShaper {
    /**
     * Unknown states get a model with no quads here, where vanilla falls back to the model
     * manager's missing model.
     */
    private static final BakedModel MISSING = (state, side, random) -> java.util.List.of();
    private Map<BlockState, BakedModel> modelByStateCache = Map.of();

    public BakedModel getBlockModel(BlockState state) {
        return modelByStateCache.getOrDefault(state, MISSING);
    }

    public void replaceCache(Map<BlockState, BakedModel> modelByStateCache) {
        this.modelByStateCache = Map.copyOf(modelByStateCache);
    }

    public static ModelResourceLocation stateToModelLocation(BlockState state) {
        return stateToModelLocation(BuiltInRegistries.BLOCK.getKey(state.getBlock()), state);
    }

    public static ModelResourceLocation stateToModelLocation(ResourceLocation location, BlockState state) {
        return new ModelResourceLocation(location, statePropertiesToString(state.getValues()));
    }

    // Properties are listed by name, as vanilla's sorted state definitions list them.
    public static String statePropertiesToString(Map<Property<?>, Comparable<?>> values) {
        return values.entrySet().stream()
                .sorted(Comparator.comparing(entry -> entry.getKey().getName()))
                .map(entry -> entry.getKey().getName() + "=" + valueName(entry.getKey(), entry.getValue()))
                .collect(Collectors.joining(","));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }
}
