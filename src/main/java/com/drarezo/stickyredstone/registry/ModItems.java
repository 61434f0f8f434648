/*
 * Declares the item forms of the mod's blocks, each built by one of three helpers that create a
 * plain BlockItem, a HydrophobicBlockItem or a standing-and-wall torch item. Every helper first
 * passes the registry name to EditionProfile.exposesItem. When the name is not exposed, the helper
 * returns a DeferredItem for sticky_redstone:<name> without adding it to ITEMS, so the field is
 * never null but no item is registered through it. Block suppliers from ModBlocks are read only
 * inside the registration lambdas, after blocks exist.
 */
package com.drarezo.stickyredstone.registry;

import com.drarezo.stickyredstone.EditionProfile;
import com.drarezo.stickyredstone.item.HydrophobicBlockItem;

import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.StandingAndWallBlockItem;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    /**
     * Only exposed items are added to this register. LegacyNamespaceAliases walks its entries, so
     * items that are not exposed get no legacy alias either.
     */
    public static final DeferredRegister.Items ITEMS =
        DeferredRegister.createItems("sticky_redstone");

    /**
     * The name string is used both as the registry path and as the key checked by EditionProfile,
     * so both must stay identical.
     */
    public static final DeferredItem<BlockItem> LAZURITE_DUST =
        blockItem("lazurite_dust", ModBlocks.LAZURITE_DUST);
    public static final DeferredItem<BlockItem> LUMITE_DUST =
        blockItem("lumite_dust", ModBlocks.LUMITE_DUST);
    public static final DeferredItem<BlockItem> VIOLETTE_DUST =
        blockItem("violette_dust", ModBlocks.VIOLETTE_DUST);
    public static final DeferredItem<BlockItem> EMBERITE_DUST =
        blockItem("emberite_dust", ModBlocks.EMBERITE_DUST);
    public static final DeferredItem<BlockItem> VIRIDITE_DUST =
        blockItem("viridite_dust", ModBlocks.VIRIDITE_DUST);
    public static final DeferredItem<BlockItem> PRISMITE_DUST =
        blockItem("prismite_dust", ModBlocks.PRISMITE_DUST);
    /**
     * The sand blocks, including redstone sand, use HydrophobicBlockItem rather than a plain
     * BlockItem.
     */
    public static final DeferredItem<BlockItem> REDSTONE_SAND =
        hydrophobicItem("redstone_sand", ModBlocks.REDSTONE_SAND);
    public static final DeferredItem<BlockItem> LAZURITE_SAND =
        hydrophobicItem("lazurite_sand", ModBlocks.LAZURITE_SAND);
    public static final DeferredItem<BlockItem> LUMITE_SAND =
        hydrophobicItem("lumite_sand", ModBlocks.LUMITE_SAND);
    public static final DeferredItem<BlockItem> VIOLETTE_SAND =
        hydrophobicItem("violette_sand", ModBlocks.VIOLETTE_SAND);
    public static final DeferredItem<BlockItem> EMBERITE_SAND =
        hydrophobicItem("emberite_sand", ModBlocks.EMBERITE_SAND);
    public static final DeferredItem<BlockItem> VIRIDITE_SAND =
        hydrophobicItem("viridite_sand", ModBlocks.VIRIDITE_SAND);
    public static final DeferredItem<BlockItem> PRISMITE_SAND =
        hydrophobicItem("prismite_sand", ModBlocks.PRISMITE_SAND);

    public static final DeferredItem<BlockItem> CHROMATIC_LAMP =
        blockItem("chromatic_lamp", ModBlocks.CHROMATIC_LAMP);

    /**
     * Each torch item links a standing block to its wall block. Direction.DOWN makes the standing
     * block the variant placed on floors, while side faces get the wall block.
     */
    public static final DeferredItem<StandingAndWallBlockItem> LAZURITE_TORCH =
        torchItem("lazurite_torch", ModBlocks.LAZURITE_TORCH, ModBlocks.LAZURITE_WALL_TORCH);
    public static final DeferredItem<StandingAndWallBlockItem> LUMITE_TORCH =
        torchItem("lumite_torch", ModBlocks.LUMITE_TORCH, ModBlocks.LUMITE_WALL_TORCH);
    public static final DeferredItem<StandingAndWallBlockItem> VIOLETTE_TORCH =
        torchItem("violette_torch", ModBlocks.VIOLETTE_TORCH, ModBlocks.VIOLETTE_WALL_TORCH);
    public static final DeferredItem<StandingAndWallBlockItem> EMBERITE_TORCH =
        torchItem("emberite_torch", ModBlocks.EMBERITE_TORCH, ModBlocks.EMBERITE_WALL_TORCH);
    public static final DeferredItem<StandingAndWallBlockItem> VIRIDITE_TORCH =
        torchItem("viridite_torch", ModBlocks.VIRIDITE_TORCH, ModBlocks.VIRIDITE_WALL_TORCH);
    public static final DeferredItem<StandingAndWallBlockItem> PRISMITE_TORCH =
        torchItem("prismite_torch", ModBlocks.PRISMITE_TORCH, ModBlocks.PRISMITE_WALL_TORCH);
    /**
     * The sealed torches take the same two-block form and include a redstone variant alongside the
     * coloured ones.
     */
    public static final DeferredItem<StandingAndWallBlockItem> SEALED_REDSTONE_TORCH =
        torchItem("sealed_redstone_torch", ModBlocks.SEALED_REDSTONE_TORCH, ModBlocks.SEALED_REDSTONE_WALL_TORCH);
    public static final DeferredItem<StandingAndWallBlockItem> SEALED_LAZURITE_TORCH =
        torchItem("sealed_lazurite_torch", ModBlocks.SEALED_LAZURITE_TORCH, ModBlocks.SEALED_LAZURITE_WALL_TORCH);
    public static final DeferredItem<StandingAndWallBlockItem> SEALED_LUMITE_TORCH =
        torchItem("sealed_lumite_torch", ModBlocks.SEALED_LUMITE_TORCH, ModBlocks.SEALED_LUMITE_WALL_TORCH);
    public static final DeferredItem<StandingAndWallBlockItem> SEALED_VIOLETTE_TORCH =
        torchItem("sealed_violette_torch", ModBlocks.SEALED_VIOLETTE_TORCH, ModBlocks.SEALED_VIOLETTE_WALL_TORCH);
    public static final DeferredItem<StandingAndWallBlockItem> SEALED_EMBERITE_TORCH =
        torchItem("sealed_emberite_torch", ModBlocks.SEALED_EMBERITE_TORCH, ModBlocks.SEALED_EMBERITE_WALL_TORCH);
    public static final DeferredItem<StandingAndWallBlockItem> SEALED_VIRIDITE_TORCH =
        torchItem("sealed_viridite_torch", ModBlocks.SEALED_VIRIDITE_TORCH, ModBlocks.SEALED_VIRIDITE_WALL_TORCH);
    public static final DeferredItem<StandingAndWallBlockItem> SEALED_PRISMITE_TORCH =
        torchItem("sealed_prismite_torch", ModBlocks.SEALED_PRISMITE_TORCH, ModBlocks.SEALED_PRISMITE_WALL_TORCH);
    /**
     * The sealed repeater, comparator, lever and button use plain block items.
     */
    public static final DeferredItem<BlockItem> SEALED_REPEATER =
        blockItem("sealed_repeater", ModBlocks.SEALED_REPEATER);
    public static final DeferredItem<BlockItem> SEALED_COMPARATOR =
        blockItem("sealed_comparator", ModBlocks.SEALED_COMPARATOR);
    public static final DeferredItem<BlockItem> SEALED_LEVER =
        blockItem("sealed_lever", ModBlocks.SEALED_LEVER);
    public static final DeferredItem<BlockItem> SEALED_BUTTON =
        blockItem("sealed_button", ModBlocks.SEALED_BUTTON);

    /**
     * Targets and storage blocks below use plain BlockItems, with one entry per colour.
     */
    public static final DeferredItem<BlockItem> LAZURITE_TARGET =
        blockItem("lazurite_target", ModBlocks.LAZURITE_TARGET);
    public static final DeferredItem<BlockItem> LUMITE_TARGET =
        blockItem("lumite_target", ModBlocks.LUMITE_TARGET);
    public static final DeferredItem<BlockItem> VIOLETTE_TARGET =
        blockItem("violette_target", ModBlocks.VIOLETTE_TARGET);
    public static final DeferredItem<BlockItem> EMBERITE_TARGET =
        blockItem("emberite_target", ModBlocks.EMBERITE_TARGET);
    public static final DeferredItem<BlockItem> VIRIDITE_TARGET =
        blockItem("viridite_target", ModBlocks.VIRIDITE_TARGET);
    public static final DeferredItem<BlockItem> PRISMITE_TARGET =
        blockItem("prismite_target", ModBlocks.PRISMITE_TARGET);

    public static final DeferredItem<BlockItem> LAZURITE_BLOCK =
        blockItem("lazurite_block", ModBlocks.LAZURITE_BLOCK);
    public static final DeferredItem<BlockItem> LUMITE_BLOCK =
        blockItem("lumite_block", ModBlocks.LUMITE_BLOCK);
    public static final DeferredItem<BlockItem> VIOLETTE_BLOCK =
        blockItem("violette_block", ModBlocks.VIOLETTE_BLOCK);
    public static final DeferredItem<BlockItem> EMBERITE_BLOCK =
        blockItem("emberite_block", ModBlocks.EMBERITE_BLOCK);
    public static final DeferredItem<BlockItem> VIRIDITE_BLOCK =
        blockItem("viridite_block", ModBlocks.VIRIDITE_BLOCK);
    public static final DeferredItem<BlockItem> PRISMITE_BLOCK =
        blockItem("prismite_block", ModBlocks.PRISMITE_BLOCK);

    /**
     * block.get() is deferred into the supplier, so the ModBlocks holder does not have to be bound
     * while this class initialises. A name that is not exposed yields the unregistered holder from
     * missing(name).
     */
    private static DeferredItem<BlockItem> blockItem(String name, Supplier<? extends Block> block) {
        if (!EditionProfile.exposesItem(name)) {
            return missing(name);
        }
        return ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
    }

    /**
     * Same gate and laziness as blockItem, but builds a HydrophobicBlockItem.
     */
    private static DeferredItem<BlockItem> hydrophobicItem(String name, Supplier<? extends Block> block) {
        if (!EditionProfile.exposesItem(name)) {
            return missing(name);
        }
        return ITEMS.register(name, () -> new HydrophobicBlockItem(block.get(), new Item.Properties()));
    }

    private static DeferredItem<StandingAndWallBlockItem> torchItem(
        String name,
        Supplier<? extends Block> standing,
        Supplier<? extends Block> wall
    ) {
        if (!EditionProfile.exposesItem(name)) {
            // missing() is typed for BlockItem, so the same kind of unregistered holder is built
            // here with the torch item type.
            return DeferredItem.createItem(ResourceLocation.fromNamespaceAndPath("sticky_redstone", name));
        }
        return ITEMS.register(
            name,
            () -> new StandingAndWallBlockItem(
                standing.get(),
                wall.get(),
                new Item.Properties(),
                Direction.DOWN
            )
        );
    }

    /**
     * Only creates a reference to sticky_redstone:<name>. Nothing is added to ITEMS, so no item
     * exists under that id through this class.
     */
    private static DeferredItem<BlockItem> missing(String name) {
        return DeferredItem.createItem(ResourceLocation.fromNamespaceAndPath("sticky_redstone", name));
    }

    private ModItems() {
    }
}
