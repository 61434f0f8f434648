// Stand-in for net.minecraft.world.item.crafting.CraftingRecipe (Minecraft 1.21.1): plain, only what the mod uses.
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    CraftingBookCategory category();
}
