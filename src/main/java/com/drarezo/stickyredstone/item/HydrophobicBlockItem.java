package com.drarezo.stickyredstone.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** The block item that ModItems registers for each redstone sand (redstone_sand to prismite_sand). */
public final class HydrophobicBlockItem extends BlockItem {
    public HydrophobicBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
