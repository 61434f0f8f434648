// Stand-in for net.neoforged.fml.loading.FMLEnvironment (NeoForge 21.1): plain, only what the mod uses.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    // Set by the stand-in loader before mods are constructed.
    public static Dist dist = Dist.DEDICATED_SERVER;
}
