/*
 * Registers the serializer for DustDecompositionRecipe under sticky_redstone:dust_decomposition,
 * the type id recipe data files use to select it. DustDecompositionRecipe.getSerializer returns
 * this holder's value, which pairs recipe instances with their codecs.
 */
package com.drarezo.stickyredstone.registry;

import com.drarezo.stickyredstone.recipe.DustDecompositionRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModRecipeSerializers {
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
        DeferredRegister.create(Registries.RECIPE_SERIALIZER, "sticky_redstone");

    /**
     * The constructor reference is the registration supplier, so the serializer is created when
     * the register fires, not when this class loads.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<DustDecompositionRecipe>> DUST_DECOMPOSITION =
        SERIALIZERS.register("dust_decomposition", DustDecompositionRecipe.Serializer::new);

    private ModRecipeSerializers() {
    }
}
