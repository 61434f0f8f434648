// Stand-in for net.minecraft.world.level.material.Fluids (Minecraft 1.21.1): plain, only what the mod uses.
package net.minecraft.world.level.material;

import java.util.List;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;

public class Fluids {
    public static final Fluid EMPTY = register("empty", new EmptyFluid());
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new WaterFluid.Flowing());
    public static final FlowingFluid WATER = register("water", new WaterFluid.Source());

    // What vanilla's data pack tag data/minecraft/tags/fluid/water.json holds.
    static {
        // Bound at class load; vanilla binds fluid tags only when data pack tags load.
        BuiltInRegistries.FLUID.bindTags(Map.of(FluidTags.WATER, List.of(WATER, FLOWING_WATER)));
    }

    private static <T extends Fluid> T register(String name, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(name), fluid);
    }
}
