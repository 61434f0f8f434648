// Stand-in for net.neoforged.fml.loading.FMLLoader (NeoForge 21.1): plain, only what the mod uses.
package net.neoforged.fml.loading;

import java.util.List;

import net.neoforged.api.distmarker.Dist;

public class FMLLoader {
    private static volatile LoadingModList loadingModList = new LoadingModList(List.of());

    public static LoadingModList getLoadingModList() {
        return loadingModList;
    }

    // Set by the stand-in loader from the mods it found.
    public static void setLoadingModList(LoadingModList list) {
        loadingModList = list;
    }

    public static Dist getDist() {
        return FMLEnvironment.dist;
    }
}
