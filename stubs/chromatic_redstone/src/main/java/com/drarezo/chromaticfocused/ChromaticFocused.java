// Stand-in for the chromatic_redstone mod's main class: registers its coloured dusts and torches, items and config.
package com.drarezo.chromaticfocused;

import com.drarezo.chromaticfocused.block.ChromaticDustBlock;
import com.drarezo.chromaticfocused.block.ChromaticTorchBlock;
import com.drarezo.chromaticfocused.config.ChromaticConfig;
import com.drarezo.chromaticfocused.signal.ChannelMask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RedstoneTorchBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(ChromaticFocused.MOD_ID)
public final class ChromaticFocused {
    public static final String MOD_ID = "chromatic_redstone";
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);
    private static final List<DeferredBlock<ChromaticDustBlock>> DUSTS = new ArrayList<>();
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ChromaticDustBlock.Power>> DUST_POWER =
            BLOCK_ENTITY_TYPES.register("dust", () -> BlockEntityType.Builder.of(ChromaticDustBlock.Power::new,
                    DUSTS.stream().map(DeferredBlock::get).toArray(Block[]::new)).build(null));

    static {
        // Each colour's channels: lazurite blue, lumite yellow, and their mixes with red and each other.
        Map<String, Integer> colours = new LinkedHashMap<>();
        colours.put("lazurite", 0b010);
        colours.put("lumite", 0b100);
        colours.put("violette", 0b011);
        colours.put("emberite", 0b101);
        colours.put("viridite", 0b110);
        colours.put("prismite", 0b111);
        colours.forEach((colour, bits) -> {
            ChannelMask mask = new ChannelMask(bits);
            DeferredBlock<ChromaticDustBlock> dust = BLOCKS.register(colour + "_dust", () -> new ChromaticDustBlock(mask,
                    BlockBehaviour.Properties.of().noCollission().instabreak().pushReaction(PushReaction.DESTROY)));
            DUSTS.add(dust);
            DeferredBlock<ChromaticTorchBlock> torch = BLOCKS.register(colour + "_torch", () -> new ChromaticTorchBlock(mask,
                    BlockBehaviour.Properties.of().noCollission().instabreak().pushReaction(PushReaction.DESTROY)
                            .lightLevel(state -> state.getValue(RedstoneTorchBlock.LIT) ? 7 : 0)));
            ITEMS.register(colour + "_dust", () -> new BlockItem(dust.get(), new Item.Properties()));
            ITEMS.register(colour + "_torch", () -> new BlockItem(torch.get(), new Item.Properties()));
        });
    }

    public ChromaticFocused(IEventBus modBus, ModContainer container) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITY_TYPES.register(modBus);
        container.registerConfig(ModConfig.Type.COMMON, ChromaticConfig.SPEC, ChromaticConfig.FILE_NAME);
    }
}
