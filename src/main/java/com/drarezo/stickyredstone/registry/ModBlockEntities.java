/*
 * Registers three block entity types under the sticky_redstone namespace, each bound to the blocks
 * that may host it. Every block list is built inside a registration supplier, so the ModBlocks
 * holders are read only when the type is constructed during registration. The chromatic dust type
 * is shared by every dust block, every sand-dust block and the vertical redstone wire. The
 * repeater and comparator types each accept a single vertical block.
 */
package com.drarezo.stickyredstone.registry;

import com.drarezo.stickyredstone.block.entity.ChromaticDustBlockEntity;
import com.drarezo.stickyredstone.block.entity.MountedComparatorBlockEntity;
import com.drarezo.stickyredstone.block.entity.MountedRepeaterBlockEntity;

import java.util.ArrayList;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
        DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "sticky_redstone");

    /**
     * dustBlocks() runs inside the supplier, not at class load, so the block holders are resolved
     * only when this type is built. build(null) supplies no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ChromaticDustBlockEntity>> CHROMATIC_DUST =
        BLOCK_ENTITY_TYPES.register("chromatic_dust", () -> BlockEntityType.Builder.of(
            ChromaticDustBlockEntity::new,
            dustBlocks()
        ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MountedRepeaterBlockEntity>> MOUNTED_REPEATER =
            mountedRepeater();

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MountedComparatorBlockEntity>> MOUNTED_COMPARATOR =
            mountedComparator();

    /**
     * Collects every entry of ModBlocks.DUSTS and SAND_DUSTS, plus the vertical redstone wire,
     * into the valid-block array. A block missing from this array is not a valid holder for this
     * type.
     */
    private static Block[] dustBlocks() {
        ArrayList<Block> blocks = new ArrayList<>();
        ModBlocks.DUSTS.forEach(block -> blocks.add(block.get()));
        ModBlocks.SAND_DUSTS.forEach(block -> blocks.add(block.get()));
        blocks.add(ModBlocks.VERTICAL_REDSTONE_WIRE.get());
        return blocks.toArray(Block[]::new);
    }

    /**
     * The vertical repeater is the only valid block for this type; the comparator method below
     * follows the same pattern with the vertical comparator.
     */
    private static DeferredHolder<BlockEntityType<?>, BlockEntityType<MountedRepeaterBlockEntity>> mountedRepeater() {
        return BLOCK_ENTITY_TYPES.register("mounted_repeater", () -> {
            ArrayList<Block> blocks = new ArrayList<>();
            blocks.add(ModBlocks.VERTICAL_REPEATER.get());
            return BlockEntityType.Builder.of(
                    MountedRepeaterBlockEntity::new,
                    blocks.toArray(Block[]::new)
            ).build(null);
        });
    }

    private static DeferredHolder<BlockEntityType<?>, BlockEntityType<MountedComparatorBlockEntity>> mountedComparator() {
        return BLOCK_ENTITY_TYPES.register("mounted_comparator", () -> {
            ArrayList<Block> blocks = new ArrayList<>();
            blocks.add(ModBlocks.VERTICAL_COMPARATOR.get());
            return BlockEntityType.Builder.of(
                    MountedComparatorBlockEntity::new,
                    blocks.toArray(Block[]::new)
            ).build(null);
        });
    }

    @SuppressWarnings("unused")
    private static <T extends BlockEntityType<?>> DeferredHolder<BlockEntityType<?>, T> missing(String name) {
        return DeferredHolder.create(Registries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("sticky_redstone", name));
    }

    private ModBlockEntities() {
    }
}
