// Stand-in for net.neoforged.fml.loading.LoadingModList (NeoForge 21.1): plain, only what the mod uses.
package net.neoforged.fml.loading;

import java.util.List;

import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

public class LoadingModList {
    private final List<ModFileInfo> modFiles;

    public LoadingModList(List<ModFileInfo> modFiles) {
        this.modFiles = List.copyOf(modFiles);
    }

    public List<ModFileInfo> getModFiles() {
        return modFiles;
    }

    public ModFileInfo getModFileById(String modId) {
        for (ModFileInfo file : modFiles) {
            if (file.getModIds().contains(modId)) return file;
        }
        return null;
    }
}
