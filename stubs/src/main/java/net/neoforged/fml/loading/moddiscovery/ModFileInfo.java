// Stand-in for net.neoforged.fml.loading.moddiscovery.ModFileInfo (NeoForge 21.1): plain, only what the mod uses.
package net.neoforged.fml.loading.moddiscovery;

import java.net.URL;
import java.util.List;

public class ModFileInfo {
    private final URL location;
    private final List<String> modIds;

    // location: the mods.toml (or its jar) the loader found; modIds: the [[mods]] it declares.
    public ModFileInfo(URL location, List<String> modIds) {
        this.location = location;
        this.modIds = List.copyOf(modIds);
    }

    public URL getLocation() {
        return location;
    }

    public List<String> getModIds() {
        return modIds;
    }
}
