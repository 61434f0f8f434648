// Stand-in for net.neoforged.api.distmarker.Dist (NeoForge 21.1): plain, only what the mod uses.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
