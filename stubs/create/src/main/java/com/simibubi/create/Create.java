// Stand-in for Create's main mod class: registers the redstone link's block, item and block entity type.
package com.simibubi.create;

import com.simibubi.create.content.redstone.link.RedstoneLinkBlock;
import com.simibubi.create.content.redstone.link.RedstoneLinkBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("create")
public class Create {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("create");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("create");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "create");

    public static final DeferredBlock<RedstoneLinkBlock> REDSTONE_LINK = BLOCKS.register("redstone_link",
            () -> new RedstoneLinkBlock(BlockBehaviour.Properties.of().isRedstoneConductor((state, level, pos) -> false)));
    public static final DeferredItem<BlockItem> REDSTONE_LINK_ITEM =
            ITEMS.register("redstone_link", () -> new BlockItem(REDSTONE_LINK.get(), new Item.Properties()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RedstoneLinkBlockEntity>> REDSTONE_LINK_ENTITY =
            BLOCK_ENTITY_TYPES.register("redstone_link",
                    () -> BlockEntityType.Builder.of(RedstoneLinkBlockEntity::new, REDSTONE_LINK.get()).build(null));

    public Create(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITY_TYPES.register(modBus);
    }
}
