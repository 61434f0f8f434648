// Stand-in for net.minecraft.client.color.item.ItemColors (Minecraft 1.21.1): item colour handlers by item.
package net.minecraft.client.color.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

/**
 * Stores only; lacks the real class's getColor.
 */
public class ItemColors {
    private final Map<Item, ItemColor> itemColors = new HashMap<>();

    public void register(ItemColor color, ItemLike... items) {
        for (ItemLike item : items) {
            itemColors.put(item.asItem(), color);
        }
    }
}
