// Stand-in for snownee.jade.api.JadeIds (Jade 15, NeoForge 1.21.1): plain, only what the mod uses.
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

public final class JadeIds {
    public static final ResourceLocation MC_REDSTONE = ResourceLocation.withDefaultNamespace("redstone");

    private JadeIds() {
    }
}
