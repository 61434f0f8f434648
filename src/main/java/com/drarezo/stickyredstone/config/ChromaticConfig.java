/*
 * Builds the NeoForge common config spec, with its boolean options grouped under a "features"
 * section, and exposes static query methods the mod calls to decide which features are active. The
 * spec is assembled once in the static initializer, and only options passed as enabled become
 * entries, so the fields for the others hold null. The query methods draw their answers from
 * different places: two read stored config values, others consult the edition profile or the
 * compatibility layer, and three return false outright.
 */
package com.drarezo.stickyredstone.config;

import com.drarezo.stickyredstone.EditionProfile;
import com.drarezo.stickyredstone.compat.ChromaticFocusedCompat;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ChromaticConfig {
    public static final String FILE_NAME = "sticky_redstone-common.toml";
    /**
     * Built last in the static block, after every option has been defined between push and pop, so
     * each key lands in the "features" table (for example features.verticalRedstone).
     */
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue COMPONENT_FILTERS;
    public static final ModConfigSpec.BooleanValue POWERED_DUST_PARTICLES;
    public static final ModConfigSpec.BooleanValue PERSISTENT_FILTER_PARTICLES;
    public static final ModConfigSpec.BooleanValue FILTER_OWNER_ONLY;
    public static final ModConfigSpec.BooleanValue PLACED_BLOCK_FILTER_PROTECTION;
    public static final ModConfigSpec.BooleanValue CHROMATIC_REDSTONE;
    public static final ModConfigSpec.BooleanValue VERTICAL_REDSTONE;
    public static final ModConfigSpec.BooleanValue CEILING_REDSTONE;
    public static final ModConfigSpec.BooleanValue WATERPROOF_REDSTONE;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // Every define between this push and the pop below is nested under "features"; the pop
        // must come before build so the builder is back at the root.
        builder.push("features");
        CHROMATIC_REDSTONE = define(builder, false, "Enable colored redstone channels and their components.",
                "chromaticRedstone");
        VERTICAL_REDSTONE = define(builder, true, "Allow redstone components to be placed on walls.", "verticalRedstone");
        CEILING_REDSTONE = define(builder, true, "Allow redstone components to be placed on ceilings.", "ceilingRedstone");
        WATERPROOF_REDSTONE = define(builder, false, "Enable hydrophobic redstone sand and sealed components.",
                "waterproofRedstone");
        COMPONENT_FILTERS = define(builder, false,
                "Allow dust items to add channel filters to redstone-compatible components.", "componentFilters");
        // Defined straight on the builder rather than through the helper, so this option is always
        // in the spec, defaulting to true.
        POWERED_DUST_PARTICLES = builder.comment("Show sparse particles above powered modded wire.")
                .define("poweredDustParticles", true);
        // Passes an explicit default of false, but the enabled flag is false, so the helper
        // returns null and no key is written.
        PERSISTENT_FILTER_PARTICLES = define(builder, false,
                "Repeatedly show particles that identify component filter channels.", "persistentFilterParticles", false);
        FILTER_OWNER_ONLY = define(builder, false, "Only the player who created a filter may change or remove it.",
                "onlyFilterOwnerCanChange");
        PLACED_BLOCK_FILTER_PROTECTION = define(builder, false,
                "Only the player who placed a filterable block may add or change its filters.",
                "protectPlacedBlocksFromOtherPlayers", false);
        builder.pop();
        SPEC = builder.build();
    }

    public static boolean chromaticRedstoneEnabled() {
        // The answer comes from the edition profile, not from the CHROMATIC_REDSTONE value.
        return EditionProfile.hasChromaticIntegration();
    }

    public static boolean chromaticChannelsEnabled() {
        return chromaticRedstoneEnabled();
    }

    public static boolean verticalRedstoneEnabled() {
        // Safe to read because VERTICAL_REDSTONE is defined with enabled set to true; the same
        // holds for CEILING_REDSTONE below.
        return VERTICAL_REDSTONE.get();
    }

    public static boolean ceilingRedstoneEnabled() {
        return CEILING_REDSTONE.get();
    }

    public static boolean waterproofRedstoneEnabled() {
        return EditionProfile.hasWaterproofIntegration();
    }

    public static boolean componentFiltersEnabled() {
        // Delegates to the compatibility layer, which FilterManager also consults for every public
        // filter lookup.
        return ChromaticFocusedCompat.filtersAvailable();
    }
    /**
     * These three answer false regardless of the config file.
     */
    public static boolean persistentFilterParticlesEnabled() {
        return false;
    }
    public static boolean onlyFilterOwnerCanChange() {
        return false;
    }
    public static boolean protectPlacedBlocks() {
        return false;
    }

    /**
     * Shorthand for options whose default is true.
     */
    private static ModConfigSpec.BooleanValue define(ModConfigSpec.Builder builder, boolean enabled, String comment,
            String key) {
        return define(builder, enabled, comment, key, true);
    }

    // Disabled options are left out of the spec and yield null.
    private static ModConfigSpec.BooleanValue define(ModConfigSpec.Builder builder, boolean enabled, String comment,
            String key, boolean defaultValue) {
        return enabled ? builder.comment(comment).define(key, defaultValue) : null;
    }

    private ChromaticConfig() {
    }
}
