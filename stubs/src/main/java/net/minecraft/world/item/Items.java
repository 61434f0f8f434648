// Stand-in for net.minecraft.world.item.Items (Minecraft 1.21.1): the vanilla items the mod and host use.
package net.minecraft.world.item;

import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

/**
 * Registers only some vanilla items.
 */
public class Items {
    /**
     * Air is a plain Item here rather than vanilla's AirItem.
     */
    public static final Item AIR = registerBlock("air", Blocks.AIR, new Item(new Item.Properties()));
    public static final Item STONE = registerBlock(new BlockItem(Blocks.STONE, new Item.Properties()));
    public static final Item GLASS = registerBlock(new BlockItem(Blocks.GLASS, new Item.Properties()));
    /**
     * Redstone is a plain BlockItem here, not vanilla's ItemNameBlockItem, so its name comes from
     * the wire block.
     */
    public static final Item REDSTONE = register("redstone", new BlockItem(Blocks.REDSTONE_WIRE, new Item.Properties()));
    public static final Item REDSTONE_TORCH = registerBlock(new StandingAndWallBlockItem(
            Blocks.REDSTONE_TORCH, Blocks.REDSTONE_WALL_TORCH, new Item.Properties(), Direction.DOWN));
    public static final Item LEVER = registerBlock(new BlockItem(Blocks.LEVER, new Item.Properties()));
    public static final Item STONE_BUTTON = registerBlock(new BlockItem(Blocks.STONE_BUTTON, new Item.Properties()));
    public static final Item REDSTONE_BLOCK = registerBlock(new BlockItem(Blocks.REDSTONE_BLOCK, new Item.Properties()));
    public static final Item REPEATER = registerBlock(new BlockItem(Blocks.REPEATER, new Item.Properties()));
    public static final Item COMPARATOR = registerBlock(new BlockItem(Blocks.COMPARATOR, new Item.Properties()));
    public static final Item TARGET = registerBlock(new BlockItem(Blocks.TARGET, new Item.Properties()));
    public static final Item HOPPER = registerBlock(new BlockItem(Blocks.HOPPER, new Item.Properties()));
    public static final Item OBSERVER = registerBlock(new BlockItem(Blocks.OBSERVER, new Item.Properties()));
    public static final Item PISTON = registerBlock(new BlockItem(Blocks.PISTON, new Item.Properties()));
    public static final Item OAK_TRAPDOOR = registerBlock(new BlockItem(Blocks.OAK_TRAPDOOR, new Item.Properties()));
    public static final Item BUCKET = register("bucket", new BucketItem(Fluids.EMPTY, new Item.Properties().stacksTo(16)));
    /**
     * No crafting remainder is set; in vanilla the water bucket leaves an empty bucket behind.
     */
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(Fluids.WATER, new Item.Properties().stacksTo(1)));

    private Items() {
    }

    private static Item registerBlock(BlockItem item) {
        return register(BuiltInRegistries.BLOCK.getKey(item.getBlock()).getPath(), item);
    }

    private static Item registerBlock(String id, Block block, Item item) {
        Item.BY_BLOCK.put(block, item);
        return register(id, item);
    }

    private static Item register(String id, Item item) {
        if (item instanceof BlockItem blockItem) blockItem.registerBlocks(Item.BY_BLOCK, item);
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }
}
