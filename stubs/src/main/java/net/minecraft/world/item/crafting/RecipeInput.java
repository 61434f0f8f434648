// Stand-in for net.minecraft.world.item.crafting.RecipeInput (Minecraft 1.21.1): the stacks a recipe reads.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public interface RecipeInput {
    ItemStack getItem(int index);

    int size();
}
