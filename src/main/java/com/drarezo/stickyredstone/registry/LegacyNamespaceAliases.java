/*
 * Adds registry aliases so that each entry of the five deferred registers can also be found under
 * the same path in the legacy namespace. migrateId applies the same namespace swap to plain id
 * strings.
 */
package com.drarezo.stickyredstone.registry;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Maps the legacy {@code chromatic_redstone:*} registry IDs to their current {@code sticky_redstone:*} entries.
 */
public final class LegacyNamespaceAliases {
    public static final String LEGACY_NAMESPACE = "chromatic_redstone";

    /**
     * Referencing each register class here loads it, so its static fields have already added their
     * entries by the time getEntries is read.
     */
    public static void register() {
        addAliases(ModBlocks.BLOCKS);
        addAliases(ModItems.ITEMS);
        addAliases(ModBlockEntities.BLOCK_ENTITY_TYPES);
        addAliases(ModCreativeTabs.TABS);
        addAliases(ModRecipeSerializers.SERIALIZERS);
    }

    /** Rewrites a legacy {@code chromatic_redstone:<path>} id to the {@code sticky_redstone} namespace. */
    public static String migrateId(String id) {
        String prefix = LEGACY_NAMESPACE + ":";
        // For example, "chromatic_redstone:lumite_dust" becomes "sticky_redstone:lumite_dust". Ids
        // without the legacy prefix, including ones in other namespaces, are returned unchanged.
        return id.startsWith(prefix) ? "sticky_redstone:" + id.substring(prefix.length()) : id;
    }

    private static <T> void addAliases(DeferredRegister<T> register) {
        for (DeferredHolder<T, ? extends T> entry : register.getEntries()) {
            var current = entry.getId();
            // Only the namespace changes; the path is kept, so each alias points at the entry with
            // the same name.
            register.addAlias(ResourceLocation.fromNamespaceAndPath(LEGACY_NAMESPACE, current.getPath()), current);
        }
    }

    private LegacyNamespaceAliases() {
    }
}
