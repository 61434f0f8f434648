package com.drarezo.stickyredstone.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** The block item of a waterproof dust or torch. */
public class HydrophobicBlockItem extends BlockItem {
    public HydrophobicBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
