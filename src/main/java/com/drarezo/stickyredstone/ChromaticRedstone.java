/*
 * Mod entry point that does nothing unless no mod with id "cre" is loaded. Otherwise the
 * constructor registers the mod's blocks, items and block entity types on the mod bus, then adds
 * the setup, network, game-test, client colour and config hooks, and finally adds world-event
 * listeners on the NeoForge game bus. Common setup then widens the vanilla comparator block entity
 * type so the vertical comparator can carry a comparator block entity. Hydrophobic flow listeners
 * are added only when a mod file with id "aquatic_redstone" is on the loading list.
 */
package com.drarezo.stickyredstone;

import com.drarezo.stickyredstone.client.ClientColorHandlers;
import com.drarezo.stickyredstone.config.ChromaticConfig;
import com.drarezo.stickyredstone.mixin.BlockEntityTypeAccessor;
import com.drarezo.stickyredstone.network.FilterNetwork;
import com.drarezo.stickyredstone.network.HydrophobicFlowNetwork;
import com.drarezo.stickyredstone.registry.ModBlockEntities;
import com.drarezo.stickyredstone.registry.ModBlocks;
import com.drarezo.stickyredstone.registry.ModItems;
import com.drarezo.stickyredstone.world.CornerDustBreakHandler;
import com.drarezo.stickyredstone.world.DustInteractionHandler;
import com.drarezo.stickyredstone.world.FilterInteractionHandler;
import com.drarezo.stickyredstone.world.FilterOwnershipHandler;
import com.drarezo.stickyredstone.world.FilterParticleHandler;
import com.drarezo.stickyredstone.world.MountedComparatorMigration;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * MOD_ID is both the annotation value and the namespace that gameTestsEnabledForThisEdition looks
 * for in the enabled game-test list.
 */
@Mod(ChromaticRedstone.MOD_ID)
@SuppressWarnings("deprecation")
public final class ChromaticRedstone {
    public static final String MOD_ID = "sticky_redstone";

    public ChromaticRedstone(IEventBus modBus, ModContainer container) {
        // When isActive is false the constructor returns before any registry, listener or config
        // is attached, so the mod adds nothing to the game.
        if (!isActive()) return;
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITY_TYPES.register(modBus);
        // hasNetworkPayloads currently returns true, so the filter payload registration is always
        // attached.
        if (EditionProfile.hasNetworkPayloads()) modBus.addListener(FilterNetwork::register);
        modBus.addListener(ChromaticRedstone::commonSetup);
        // Game tests are registered only when both the system property and the namespace list
        // allow it.
        if (gameTestsEnabledForThisEdition()) registerGameTests(modBus);
        // Colour handlers are registered only on the physical client, since dedicated servers have
        // no rendering side.
        if (FMLEnvironment.dist == Dist.CLIENT) ClientColorHandlers.register(modBus);
        container.registerConfig(ModConfig.Type.COMMON, ChromaticConfig.SPEC, "sticky_redstone-common.toml");

        // These listeners go on NeoForge.EVENT_BUS for in-game events, not on the mod bus used for
        // registration and lifecycle.
        NeoForge.EVENT_BUS.addListener(DustInteractionHandler::rightClickBlock);
        NeoForge.EVENT_BUS.addListener(MountedComparatorMigration::chunkLoaded);
        // LOWEST priority lets other listeners at higher priority handle or cancel the break event
        // before breakOneFace sees it.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, CornerDustBreakHandler::breakOneFace);
        NeoForge.EVENT_BUS.addListener(CornerDustBreakHandler::leftClickFace);
        if (EditionProfile.hasWaterproofIntegration()) registerHydrophobicEvents();
    }

    public static boolean isActive() { return !ModList.get().isLoaded("cre"); }

    /**
     * enqueueWork defers the change to the main thread after parallel setup. The existing
     * valid-block set is copied, the vertical comparator is added, and an unmodifiable Set.copyOf
     * is written back through the accessor mixin.
     */
    private static void commonSetup(FMLCommonSetupEvent event) {
        // Let the vanilla comparator block entity type accept the vertical comparator too.
        event.enqueueWork(() -> {
            HashSet<Block> blocks = new HashSet<>(BlockEntityType.COMPARATOR.getValidBlocks());
            blocks.add(ModBlocks.VERTICAL_COMPARATOR.get());
            ((BlockEntityTypeAccessor) BlockEntityType.COMPARATOR)
                .chromaticRedstone$setValidBlocks(Set.copyOf(blocks));
        });
    }

    private static void registerFilterEvents() {
        NeoForge.EVENT_BUS.addListener(FilterInteractionHandler::rightClickBlock);
        NeoForge.EVENT_BUS.addListener(FilterParticleHandler::serverTick);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, FilterOwnershipHandler::placed);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, FilterOwnershipHandler::broken);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, FilterOwnershipHandler::exploded);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, FilterOwnershipHandler::fluidPlaced);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, FilterOwnershipHandler::changed);
        NeoForge.EVENT_BUS.addListener(FilterNetwork::playerLoggedIn);
        NeoForge.EVENT_BUS.addListener(FilterNetwork::chunkSent);
        NeoForge.EVENT_BUS.addListener(FilterNetwork::chunkUnwatched);
    }

    /**
     * These listeners are attached only when the aquatic_redstone mod file is present at load
     * time.
     */
    private static void registerHydrophobicEvents() {
        NeoForge.EVENT_BUS.addListener(HydrophobicFlowNetwork::playerLoggedIn);
        NeoForge.EVENT_BUS.addListener(HydrophobicFlowNetwork::chunkSent);
        NeoForge.EVENT_BUS.addListener(HydrophobicFlowNetwork::chunkUnwatched);
    }

    /**
     * Each class is resolved here, at mod construction, so a missing test class fails startup at
     * once rather than when the register event fires.
     */
    private static void registerGameTests(IEventBus modBus) {
        var wireTests = requiredGameTest("com.drarezo.stickyredstone.test.WireParityGameTests");
        modBus.addListener((RegisterGameTestsEvent event) -> event.register(wireTests));

        var focusedTests = requiredGameTest("com.drarezo.stickyredstone.test.FocusedEditionGameTests");
        var suiteTests = requiredGameTest("com.drarezo.stickyredstone.test.SuiteIntegrationGameTests");
        modBus.addListener((RegisterGameTestsEvent event) -> {
            event.register(focusedTests);
            event.register(suiteTests);
        });
    }

    /**
     * Example: with -Dchromaticredstone.gametest.enabled=true and the namespace property set to
     * "minecraft, sticky_redstone", the split gives " sticky_redstone", which matches after trim,
     * so the result is true. If the namespace property is absent, the "" default splits to a
     * single empty entry and the result is false.
     */
    private static boolean gameTestsEnabledForThisEdition() {
        if (!Boolean.getBoolean("chromaticredstone.gametest.enabled")) return false;
        var namespaces = System.getProperty("neoforge.enabledGameTestNamespaces", "");
        for (var namespace : namespaces.split(",")) {
            if (MOD_ID.equals(namespace.trim())) return true;
        }
        return false;
    }

    /**
     * The checked ClassNotFoundException is wrapped in an unchecked IllegalStateException that
     * names the class and keeps the cause.
     */
    private static Class<?> requiredGameTest(String className) {
        try { return Class.forName(className); } catch (ClassNotFoundException exception) {
            throw new IllegalStateException("Missing development GameTest class " + className, exception);
        }
    }
}
