// Stand-in for the chromatic_redstone mod's ChromaticConfig: its common settings file.
package com.drarezo.chromaticfocused.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ChromaticConfig {
    public static final String FILE_NAME = "chromatic_redstone-common.toml";
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    private static final ModConfigSpec.BooleanValue COMPONENT_FILTERS = BUILDER
            .comment("Let components carry channel filters.").define("componentFilters", true);
    public static final ModConfigSpec SPEC = BUILDER.build();

    private ChromaticConfig() {
    }

    public static boolean componentFiltersEnabled() {
        return COMPONENT_FILTERS.get();
    }
}
