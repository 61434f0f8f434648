/*
 * Holds compile-time feature flags for this edition plus load-time checks for companion mods.
 * Those checks look up mod file ids in the FML loading mod list, so they work before mods are
 * constructed.
 */
package com.drarezo.stickyredstone;

import net.neoforged.fml.loading.FMLLoader;

public final class EditionProfile {
    public static final boolean CHROMATIC = false;
    public static final boolean WATERPROOF = false;
    public static final boolean WALLS = true;
    public static final boolean CEILINGS = true;
    public static final boolean FILTERS = false;

    public static boolean hasNetworkPayloads() { return true; }
    /**
     * True in this edition because WALLS is true.
     */
    public static boolean hasFaceBreakPayload() { return WALLS || CEILINGS; }
    /**
     * A non-null mod file means a mod with that id is on the loading list.
     */
    public static boolean hasChromaticIntegration() {
        return FMLLoader.getLoadingModList().getModFileById("chromatic_redstone") != null;
    }
    public static boolean hasWaterproofIntegration() {
        return FMLLoader.getLoadingModList().getModFileById("aquatic_redstone") != null;
    }
    /**
     * Returns false for any name, so this edition exposes no items through this check.
     */
    public static boolean exposesItem(String registryName) { return false; }
    private EditionProfile() {}
}
