// Stand-in for net.neoforged.fml.ModList (NeoForge 21.1): plain, only what the mod uses.
package net.neoforged.fml;

import java.util.Collection;
import java.util.List;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private volatile List<String> modIds = List.of();

    public static ModList get() {
        return INSTANCE;
    }

    // Filled by the stand-in loader with the ids of the mods it found.
    public void setMods(Collection<String> ids) {
        modIds = List.copyOf(ids);
    }

    public List<String> getModIds() {
        return modIds;
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }
}
