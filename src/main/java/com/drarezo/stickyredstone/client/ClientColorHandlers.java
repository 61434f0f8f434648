/*
 * Wires the mod's client-side rendering onto the mod event bus: tint colors for dust, torch and
 * filtered component blocks and items, cutout render layers, and block entity renderers for
 * mounted repeaters and comparators. register must be called with the mod bus before these events
 * fire. Each listener then builds its block or item list at event time, so item handlers include
 * only what EditionProfile exposes. Dust block tints read per-face power and channel mask from the
 * block entity when a world position exists, and fall back to the block's own mask otherwise.
 * Filtered component tints read channel masks from ClientFilterCache.
 */
package com.drarezo.stickyredstone.client;

import com.drarezo.stickyredstone.EditionProfile;
import com.drarezo.stickyredstone.block.ChromaticCeilingTorchBlock;
import com.drarezo.stickyredstone.block.ChromaticDustBlock;
import com.drarezo.stickyredstone.block.ChromaticLampBlock;
import com.drarezo.stickyredstone.block.ChromaticTorchBlock;
import com.drarezo.stickyredstone.block.ChromaticWallTorchBlock;
import com.drarezo.stickyredstone.block.entity.ChromaticDustBlockEntity;
import com.drarezo.stickyredstone.registry.ModBlockEntities;
import com.drarezo.stickyredstone.registry.ModBlocks;
import com.drarezo.stickyredstone.registry.ModItems;
import com.drarezo.stickyredstone.signal.ChannelMask;
import com.drarezo.stickyredstone.world.DustInteractionHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.RedstoneTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ComparatorMode;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

public final class ClientColorHandlers {

    private ClientColorHandlers() {
    }

    public static void register(IEventBus modBus) {
        // DustModelHandler adds its own listeners to the same bus ahead of the color, setup and
        // renderer listeners.
        DustModelHandler.register(modBus);
        modBus.addListener(ClientColorHandlers::registerBlockColors);
        modBus.addListener(ClientColorHandlers::registerItemColors);
        modBus.addListener(ClientColorHandlers::clientSetup);
        modBus.addListener(ClientColorHandlers::registerBlockEntityRenderers);
    }

    private static void registerBlockEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Both mounted block entity types share one renderer constructor, so any change to
        // MountedTraceRenderer affects repeaters and comparators alike.
        event.registerBlockEntityRenderer(
                ModBlockEntities.MOUNTED_REPEATER.get(),
                MountedTraceRenderer::new
        );
        event.registerBlockEntityRenderer(
                ModBlockEntities.MOUNTED_COMPARATOR.get(),
                MountedTraceRenderer::new
        );
    }

    private static void clientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs the layer assignments on the main thread instead of in the parallel
        // setup phase.
        event.enqueueWork(() -> {
            // Cutout makes fully transparent texels of these models render as holes rather than as
            // opaque pixels.
            activeDustBlocks().forEach(block -> ItemBlockRenderTypes.setRenderLayer(
                    block, RenderType.cutout()));
            standingTorches().forEach(block -> ItemBlockRenderTypes.setRenderLayer(
                    block, RenderType.cutout()));
            wallTorches().forEach(block -> ItemBlockRenderTypes.setRenderLayer(
                    block, RenderType.cutout()));
            // Ceiling torches are registry holders, so each one is resolved with get only here,
            // after registration has finished.
            for (var torch : ModBlocks.CEILING_TORCHES) {
                ItemBlockRenderTypes.setRenderLayer(torch.get(), RenderType.cutout());
            }
        });
    }

    /**
     * Every handler below returns a 0xRRGGBB int, and 0xFFFFFF leaves a model layer untinted.
     */
    public static void registerBlockColors(RegisterColorHandlersEvent.Block event) {
        var activeDust = activeDustBlocks();
        // Each group is registered only when its list is non-empty, so no handler is added without
        // blocks.
        if (!activeDust.isEmpty()) {
            event.register((state, level, pos, tintIndex) -> {
                // The cast requires every block from activeDustBlocks, the vertical wire included,
                // to be a ChromaticDustBlock.
                var dust = (ChromaticDustBlock) state.getBlock();
                int power = 0;
                var faceMask = dust.mask();
                // level and pos can be null when no world context is available; power then stays 0
                // and the block's own mask gives the unpowered color.
                if (level != null && pos != null
                        && level.getBlockEntity(pos) instanceof ChromaticDustBlockEntity entity) {
                    var directions = Direction.values();
                    // Tint indices 0 to 5 pick a face in Direction.values() order, so tintIndex 2
                    // reads the north support; any other index, such as -1, falls back to the
                    // primary support stored in SUPPORTS.
                    var support = tintIndex >= 0 && tintIndex < directions.length
                            ? directions[tintIndex]
                            : state.getValue(ChromaticDustBlock.SUPPORTS).primary();
                    power = entity.visualPower(support);
                    faceMask = entity.mask(support);
                }
                // The color comes from the chosen face's mask at its visual power, so differently
                // supported faces of one block can show different colors.
                return faceMask.wireColorForPower(power);
            }, activeDust.toArray(Block[]::new));
        }
        var standingTorches = standingTorches();
        if (!standingTorches.isEmpty()) {
            // A lit torch shows its mask's torchColor and an unlit one its baseColor; ceiling and
            // wall torches below follow the same rule.
            event.register((state, level, pos, tintIndex) ->
                    state.getValue(RedstoneTorchBlock.LIT)
                            ? ((ChromaticTorchBlock) state.getBlock()).mask().torchColor()
                            : ((ChromaticTorchBlock) state.getBlock()).mask().baseColor(),
                    standingTorches.toArray(Block[]::new));
        }
        if (!ModBlocks.CEILING_TORCHES.isEmpty()) {
            event.register((state, level, pos, tintIndex) ->
                            state.getValue(RedstoneTorchBlock.LIT)
                                    ? ((ChromaticCeilingTorchBlock) state.getBlock()).mask().torchColor()
                                    : ((ChromaticCeilingTorchBlock) state.getBlock()).mask().baseColor(),
                    ModBlocks.CEILING_TORCHES.stream().map(Supplier::get).toArray(Block[]::new));
        }
        var wallTorches = wallTorches();
        if (!wallTorches.isEmpty()) {
            event.register((state, level, pos, tintIndex) ->
                            state.getValue(RedstoneTorchBlock.LIT)
                                    ? ((ChromaticWallTorchBlock) state.getBlock()).mask().torchColor()
                                    : ((ChromaticWallTorchBlock) state.getBlock()).mask().baseColor(),
                    wallTorches.toArray(Block[]::new));
        }
        var filteredComponents = filteredComponents();
        if (!filteredComponents.isEmpty()) {
            event.register((state, level, pos, tintIndex) -> {
                // Only tint indices 10 to 13 are channel overlays; every other model layer stays
                // white.
                if (tintIndex < 10 || tintIndex > 13) {
                    return 0xFFFFFF;
                }
                // Without a position there is no filter to look up, so the unpowered empty-filter
                // grey is shown.
                if (pos == null) {
                    return 0x4F4444;
                }
                int mask = ClientFilterCache.mask(pos, tintIndex);
                // On a comparator, overlay 11 (the output endpoint) counts as powered when the
                // mode is SUBTRACT; every other case uses the POWERED property, and a block
                // without that property counts as unpowered.
                boolean powered = state.getBlock() instanceof ComparatorBlock
                        && tintIndex == 11
                        ? state.getValue(ComparatorBlock.MODE) == ComparatorMode.SUBTRACT
                        : state.hasProperty(BlockStateProperties.POWERED) && state.getValue(BlockStateProperties.POWERED);
                // A mask of 0 means no channel is set on that endpoint, so a fixed grey pair is
                // used instead of a channel color.
                if (mask == 0) {
                    return powered ? 0xA68F8F : 0x4F4444;
                }
                // Any non-zero bit set maps to one ChannelMask, whose powered or base color is
                // returned.
                var channel = ChannelMask.byBits(mask);
                return powered ? channel.poweredColor() : channel.baseColor();
            }, filteredComponents.toArray(Block[]::new));
        }
    }

    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        registerEditionItemColors(event);
    }

    /**
     * Each item is resolved only if EditionProfile exposes its name, so hidden items get no color
     * handler.
     */
    private static void registerEditionItemColors(RegisterColorHandlersEvent.Item event) {
        List<ItemLike> dustItems = new ArrayList<>();
        addExposed(dustItems, "lazurite_dust", ModItems.LAZURITE_DUST);
        addExposed(dustItems, "lumite_dust", ModItems.LUMITE_DUST);
        addExposed(dustItems, "violette_dust", ModItems.VIOLETTE_DUST);
        addExposed(dustItems, "emberite_dust", ModItems.EMBERITE_DUST);
        addExposed(dustItems, "viridite_dust", ModItems.VIRIDITE_DUST);
        addExposed(dustItems, "prismite_dust", ModItems.PRISMITE_DUST);
        addExposed(dustItems, "redstone_sand", ModItems.REDSTONE_SAND);
        if (!dustItems.isEmpty()) {
            event.register((stack, tintIndex) -> {
                if (stack.getItem() instanceof BlockItem item
                        && item.getBlock() instanceof ChromaticDustBlock dust) {
                    // Waterproof dust carries its color on layer 1 and other dust on layer 0; for
                    // example, waterproof dust asked for layer 0 returns white. Items are shown at
                    // power 0.
                    int expectedTint = dust.waterproof() ? 1 : 0;
                    return tintIndex == expectedTint ? dust.mask().wireColorForPower(0) : 0xFFFFFF;
                }
                return 0xFFFFFF;
            }, dustItems.toArray(ItemLike[]::new));
        }

        List<ItemLike> torchItems = new ArrayList<>();
        addExposed(torchItems, "lazurite_torch", ModItems.LAZURITE_TORCH);
        addExposed(torchItems, "lumite_torch", ModItems.LUMITE_TORCH);
        addExposed(torchItems, "violette_torch", ModItems.VIOLETTE_TORCH);
        addExposed(torchItems, "emberite_torch", ModItems.EMBERITE_TORCH);
        addExposed(torchItems, "viridite_torch", ModItems.VIRIDITE_TORCH);
        addExposed(torchItems, "prismite_torch", ModItems.PRISMITE_TORCH);
        addExposed(torchItems, "sealed_redstone_torch", ModItems.SEALED_REDSTONE_TORCH);
        if (!torchItems.isEmpty()) {
            event.register((stack, tintIndex) -> {
                // Only layer 1 of a torch item takes the torch color, and only when the item
                // places a ChromaticTorchBlock.
                if (tintIndex == 1 && stack.getItem() instanceof BlockItem item
                        && item.getBlock() instanceof ChromaticTorchBlock torch) {
                    return torch.mask().torchColor();
                }
                return 0xFFFFFF;
            }, torchItems.toArray(ItemLike[]::new));
        }
    }

    /**
     * The supplier is resolved only after exposesItem accepts the name.
     */
    private static void addExposed(List<ItemLike> items, String name, Supplier<? extends ItemLike> item) {
        if (EditionProfile.exposesItem(name)) {
            items.add(item.get());
        }
    }

    /**
     * A new list is built on each call from DUSTS, SAND_DUSTS and the vertical wire, so setup and
     * color registration each resolve the holders separately.
     */
    private static List<Block> activeDustBlocks() {
        List<Block> blocks = new ArrayList<>();
        ModBlocks.DUSTS.forEach(holder -> blocks.add(holder.get()));
        ModBlocks.SAND_DUSTS.forEach(holder -> blocks.add(holder.get()));
        blocks.add(ModBlocks.VERTICAL_REDSTONE_WIRE.get());
        return blocks;
    }


    private static List<Block> standingTorches() {
        return new ArrayList<>();
    }

    private static List<Block> wallTorches() {
        return new ArrayList<>();
    }

    /**
     * Returns an empty list when the edition has chromatic integration; otherwise the vertical
     * repeater and comparator get filter overlays.
     */
    private static List<Block> filteredComponents() {
        List<Block> blocks = new ArrayList<>();
        if (EditionProfile.hasChromaticIntegration()) {
            return blocks;
        }
        blocks.add(ModBlocks.VERTICAL_REPEATER.get());
        blocks.add(ModBlocks.VERTICAL_COMPARATOR.get());
        return blocks;
    }

    /**
     * Registers fixed item tints for dust, sand, torch and sealed component items, resolving every
     * item directly rather than through addExposed.
     */
    private static void registerLegacyItemColors(RegisterColorHandlersEvent.Item event) {
        event.register((stack, tintIndex) -> {
            boolean sand = stack.is(ModItems.REDSTONE_SAND.get())
                    || stack.is(ModItems.LAZURITE_SAND.get())
                    || stack.is(ModItems.LUMITE_SAND.get())
                    || stack.is(ModItems.VIOLETTE_SAND.get())
                    || stack.is(ModItems.EMBERITE_SAND.get())
                    || stack.is(ModItems.VIRIDITE_SAND.get())
                    || stack.is(ModItems.PRISMITE_SAND.get());
            // Sand items are tinted on layer 1 and everything else on layer 0; for example,
            // lazurite sand asked for layer 0 returns white.
            if ((sand && tintIndex != 1) || (!sand && tintIndex != 0)) {
                return 0xFFFFFF;
            }
            // A mask carried by the stack takes priority; only sand items have a fallback mask, so
            // a dust item without one comes out white.
            var mask = DustInteractionHandler.heldMask(stack);
            if (mask == null) {
                if (stack.is(ModItems.REDSTONE_SAND.get())) {
                    mask = ChannelMask.RED;
                } else if (stack.is(ModItems.LAZURITE_SAND.get())) {
                    mask = ChannelMask.BLUE;
                } else if (stack.is(ModItems.LUMITE_SAND.get())) {
                    mask = ChannelMask.YELLOW;
                } else if (stack.is(ModItems.VIOLETTE_SAND.get())) {
                    mask = ChannelMask.VIOLETTE;
                } else if (stack.is(ModItems.EMBERITE_SAND.get())) {
                    mask = ChannelMask.EMBERITE;
                } else if (stack.is(ModItems.VIRIDITE_SAND.get())) {
                    mask = ChannelMask.VIRIDITE;
                } else if (stack.is(ModItems.PRISMITE_SAND.get())) {
                    mask = ChannelMask.PRISMITE;
                }
            }
            return mask == null ? 0xFFFFFF : mask.wireColorForPower(0);
        }, ModItems.LAZURITE_DUST.get(), ModItems.LUMITE_DUST.get(), ModItems.VIOLETTE_DUST.get(),
                ModItems.EMBERITE_DUST.get(), ModItems.VIRIDITE_DUST.get(), ModItems.PRISMITE_DUST.get(),
                ModItems.REDSTONE_SAND.get(),
                ModItems.LAZURITE_SAND.get(), ModItems.LUMITE_SAND.get(), ModItems.VIOLETTE_SAND.get(),
                ModItems.EMBERITE_SAND.get(), ModItems.VIRIDITE_SAND.get(), ModItems.PRISMITE_SAND.get());

        // Layer 1 gets the torch color from the chain below; any stack matching none of the
        // checks, such as the prismite and sealed prismite torches, gets the prismite color.
        event.register((stack, tintIndex) -> {
            if (tintIndex != 1) return 0xFFFFFF;
            if (stack.is(ModItems.LAZURITE_TORCH.get())) return ChannelMask.BLUE.torchColor();
            if (stack.is(ModItems.LUMITE_TORCH.get())) return ChannelMask.YELLOW.torchColor();
            if (stack.is(ModItems.VIOLETTE_TORCH.get())) return ChannelMask.VIOLETTE.torchColor();
            if (stack.is(ModItems.EMBERITE_TORCH.get())) return ChannelMask.EMBERITE.torchColor();
            if (stack.is(ModItems.VIRIDITE_TORCH.get())) return ChannelMask.VIRIDITE.torchColor();
            if (stack.is(ModItems.SEALED_REDSTONE_TORCH.get())) return ChannelMask.RED.torchColor();
            if (stack.is(ModItems.SEALED_LAZURITE_TORCH.get())) return ChannelMask.BLUE.torchColor();
            if (stack.is(ModItems.SEALED_LUMITE_TORCH.get())) return ChannelMask.YELLOW.torchColor();
            if (stack.is(ModItems.SEALED_VIOLETTE_TORCH.get())) return ChannelMask.VIOLETTE.torchColor();
            if (stack.is(ModItems.SEALED_EMBERITE_TORCH.get())) return ChannelMask.EMBERITE.torchColor();
            if (stack.is(ModItems.SEALED_VIRIDITE_TORCH.get())) return ChannelMask.VIRIDITE.torchColor();
            return ChannelMask.PRISMITE.torchColor();
        }, ModItems.LAZURITE_TORCH.get(), ModItems.LUMITE_TORCH.get(), ModItems.VIOLETTE_TORCH.get(),
                ModItems.EMBERITE_TORCH.get(), ModItems.VIRIDITE_TORCH.get(), ModItems.PRISMITE_TORCH.get(),
                ModItems.SEALED_REDSTONE_TORCH.get(), ModItems.SEALED_LAZURITE_TORCH.get(),
                ModItems.SEALED_LUMITE_TORCH.get(), ModItems.SEALED_VIOLETTE_TORCH.get(),
                ModItems.SEALED_EMBERITE_TORCH.get(), ModItems.SEALED_VIRIDITE_TORCH.get(),
                ModItems.SEALED_PRISMITE_TORCH.get());

        event.register(ClientColorHandlers::sealedComponentTint,
                ModItems.SEALED_REPEATER.get(), ModItems.SEALED_COMPARATOR.get());
    }

    /**
     * Overlays 10 to 13 of sealed repeater and comparator items always show the red torch color.
     */
    private static int sealedComponentTint(ItemStack stack, int tintIndex) {
        return tintIndex >= 10 && tintIndex <= 13 ? ChannelMask.RED.torchColor() : 0xFFFFFF;
    }

    private static int lampColor(BlockState state, BlockAndTintGetter level, BlockPos pos,
                                 int tintIndex) {
        // With no active bits the lamp shows a fixed grey; otherwise the active channel's powered
        // color.
        int active = ChromaticLampBlock.activeBits(state);
        return active == 0 ? 0x66666E : ChannelMask.byBits(active).poweredColor();
    }
}
