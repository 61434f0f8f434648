// Stand-in for the aquatic_redstone mod's main class: registers its redstone sands and sealed torches, each in seven colours.
package com.drarezo.waterproofredstone;

import com.drarezo.waterproofredstone.block.ChromaticDustBlock;
import com.drarezo.waterproofredstone.block.SealedTorchBlock;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.RedstoneTorchBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(AquaticRedstone.MOD_ID)
public final class AquaticRedstone {
    public static final String MOD_ID = "aquatic_redstone";
    private static final String[] COLOURS = {"redstone", "lazurite", "lumite", "violette", "emberite", "viridite", "prismite"};
    private static final int[] MASKS = {1, 2, 4, 3, 5, 6, 7};

    public AquaticRedstone(IEventBus modBus) {
        DeferredRegister.Blocks blocks = DeferredRegister.createBlocks(MOD_ID);
        DeferredRegister.Items items = DeferredRegister.createItems(MOD_ID);
        for (int i = 0; i < COLOURS.length; i++) {
            int mask = MASKS[i];
            var sand = blocks.register(COLOURS[i] + "_sand", () -> new ChromaticDustBlock(mask,
                    Properties.of().noCollission().instabreak().pushReaction(PushReaction.DESTROY)));
            var torch = blocks.register("sealed_" + COLOURS[i] + "_torch", () -> new SealedTorchBlock(mask,
                    Properties.of().noCollission().instabreak().sound(SoundType.GLASS).pushReaction(PushReaction.DESTROY)
                            .lightLevel(state -> state.getValue(RedstoneTorchBlock.LIT) ? 7 : 0)));
            items.register(COLOURS[i] + "_sand", () -> new BlockItem(sand.get(), new Item.Properties()));
            items.register("sealed_" + COLOURS[i] + "_torch", () -> new BlockItem(torch.get(), new Item.Properties()));
        }
        blocks.register(modBus);
        items.register(modBus);
    }
}
