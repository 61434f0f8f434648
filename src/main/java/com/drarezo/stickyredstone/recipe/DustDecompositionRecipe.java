/*
 * A shapeless crafting recipe that matches when the grid holds exactly one non-empty stack and
 * that stack fits a single ingredient, in any slot. Crafting yields a copy of a fixed result and
 * leaves a copy of a fixed remainder in the slot of the first matching stack. The nested
 * serializer reads all four fields from recipe data through a MapCodec and sends them to clients
 * through a StreamCodec. getSerializer returns the registered instance of that serializer, which
 * is how recipe instances are tied to their codecs.
 */
package com.drarezo.stickyredstone.recipe;

import com.drarezo.stickyredstone.registry.ModRecipeSerializers;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public final class DustDecompositionRecipe implements CraftingRecipe {
    private final CraftingBookCategory category;
    private final Ingredient ingredient;
    private final ItemStack result;
    private final ItemStack remainder;

    public DustDecompositionRecipe(
        CraftingBookCategory category,
        Ingredient ingredient,
        ItemStack result,
        ItemStack remainder
    ) {
        this.category = category;
        this.ingredient = ingredient;
        this.result = result;
        this.remainder = remainder;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // -1 means no matching stack has been seen yet; any value of 0 or more records the slot of
        // the one found.
        int matchingSlot = -1;

        for (int slot = 0; slot < input.size(); slot++) {
            ItemStack stack = input.getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }

            // A second non-empty stack, or any non-empty stack the ingredient rejects, fails the
            // whole match. For example, one matching dust plus a stick returns false when the loop
            // reaches the stick.
            if (matchingSlot >= 0 || !ingredient.test(stack)) {
                return false;
            }

            matchingSlot = slot;
        }

        // An all-empty grid leaves matchingSlot at -1, so it does not match.
        return matchingSlot >= 0;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        // A copy is returned so the caller can change or consume it without altering the recipe's
        // stored result.
        return result.copy();
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        // Every slot defaults to EMPTY, so only the slot chosen below ends up holding anything.
        NonNullList<ItemStack> remaining = NonNullList.withSize(input.size(), ItemStack.EMPTY);

        for (int slot = 0; slot < input.size(); slot++) {
            if (ingredient.test(input.getItem(slot))) {
                remaining.set(slot, remainder.copy());
                // Stopping at the first match gives at most one remainder, in line with the
                // single-stack rule in matches.
                break;
            }
        }

        return remaining;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        NonNullList<Ingredient> ingredients = NonNullList.create();
        ingredients.add(ingredient);
        return ingredients;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Any grid with at least one slot is enough, because the recipe needs only one item.
        return width * height >= 1;
    }

    @Override
    public CraftingBookCategory category() {
        return category;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipeSerializers.DUST_DECOMPOSITION.get();
    }

    public static final class Serializer implements RecipeSerializer<DustDecompositionRecipe> {
        /**
         * In recipe data, category is optional and defaults to REDSTONE, ingredient must be
         * non-empty, and result and remainder use the strict item stack codec. The getters are
         * listed in the same order as the constructor parameters that apply() fills.
         */
        private static final MapCodec<DustDecompositionRecipe> CODEC = RecordCodecBuilder.mapCodec(
            instance -> instance.group(
                CraftingBookCategory.CODEC.optionalFieldOf("category", CraftingBookCategory.REDSTONE)
                    .forGetter(recipe -> recipe.category),
                Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(recipe -> recipe.ingredient),
                ItemStack.STRICT_CODEC.fieldOf("result").forGetter(recipe -> recipe.result),
                ItemStack.STRICT_CODEC.fieldOf("remainder").forGetter(recipe -> recipe.remainder)
            ).apply(instance, DustDecompositionRecipe::new)
        );

        /**
         * Network form of the same four fields, in constructor order. Unlike the data form,
         * category is always written here.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, DustDecompositionRecipe> STREAM_CODEC =
            StreamCodec.composite(
                CraftingBookCategory.STREAM_CODEC,
                recipe -> recipe.category,
                Ingredient.CONTENTS_STREAM_CODEC,
                recipe -> recipe.ingredient,
                ItemStack.STREAM_CODEC,
                recipe -> recipe.result,
                ItemStack.STREAM_CODEC,
                recipe -> recipe.remainder,
                DustDecompositionRecipe::new
            );

        @Override
        public MapCodec<DustDecompositionRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, DustDecompositionRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
