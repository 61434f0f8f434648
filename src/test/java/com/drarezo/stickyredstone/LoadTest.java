/*
 * Boots the test environment once, then checks what the mod registers at load: the blocks and
 * block entity types under its namespace, that it adds no items of its own, that the wire invoker
 * mixin is on the vanilla wire block, that the vanilla comparator block entity type accepts the
 * vertical comparator, that the break_dust_face payload is registered, and that the common config
 * file holds three enabled flags. A second test sets a mod list that includes cre and checks that
 * constructing the mod then registers no config.
 */
package com.drarezo.stickyredstone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarezo.stickyredstone.mixin.RedStoneWireBlockInvoker;
import com.drarezo.stickyredstone.registry.ModBlocks;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J1: the loader constructs the mod, its registries, mixins, setup, payload and config. */
class LoadTest {
    @BeforeAll
    static void boot() {
        // Runs once for the whole class, before the registry and config checks read what was
        // loaded.
        TestGame.boot();
    }

    @Test
    void loadingRegistersTheEditionsBlocksAndAppliesTheMixins() throws Exception {
        // Set equality ignores order, so the test fails only when an id under the mod's namespace
        // is extra or missing.
        assertEquals(new TreeSet<>(List.of("lazurite_dust", "lumite_dust", "violette_dust", "emberite_dust",
                "viridite_dust", "prismite_dust", "vertical_redstone_wire", "upside_down_redstone_torch",
                "vertical_repeater", "vertical_comparator")), paths(BuiltInRegistries.BLOCK.keySet()));
        assertEquals(Set.of("chromatic_dust", "mounted_repeater", "mounted_comparator"),
                paths(BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet()));
        // No item ids exist under the mod's namespace.
        assertEquals(Set.of(), paths(BuiltInRegistries.ITEM.keySet()));
        assertInstanceOf(RedStoneWireBlockInvoker.class, Blocks.REDSTONE_WIRE);
        assertTrue(BlockEntityType.COMPARATOR.isValid(ModBlocks.VERTICAL_COMPARATOR.get().defaultBlockState()));
        assertNotNull(NetworkRegistry.getRegistration(
                ResourceLocation.fromNamespaceAndPath(ChromaticRedstone.MOD_ID, "break_dust_face")));
        String config = Files.readString(TestGame.RUN_DIR.resolve("config/sticky_redstone-common.toml"));
        assertTrue(config.contains("verticalRedstone = true") && config.contains("ceilingRedstone = true")
                && config.contains("poweredDustParticles = true"), config);
    }

    @Test
    void withCreLoadedTheModRegistersNothing() {
        List<String> loaded = ModList.get().getModIds();
        // The mod list is replaced only for this construction; the finally block restores it so
        // that later tests see the real list even if an assertion fails.
        ModList.get().setMods(List.of("minecraft", "neoforge", "sticky_redstone", "cre"));
        try {
            ModContainer container = new ModContainer(ChromaticRedstone.MOD_ID, BusBuilder.builder().build());
            new ChromaticRedstone(container.getEventBus(), container);
            assertTrue(container.getConfigs().isEmpty());
        } finally {
            ModList.get().setMods(loaded);
        }
    }

    /**
     * Keeps only ids in the mod's namespace and returns their paths in sorted order.
     */
    private static Set<String> paths(Set<ResourceLocation> ids) {
        Set<String> paths = new TreeSet<>();
        for (ResourceLocation id : ids) if (id.getNamespace().equals(ChromaticRedstone.MOD_ID)) paths.add(id.getPath());
        return paths;
    }
}
