// Stand-in for snownee.jade.api.IJadeProvider (Jade 15, NeoForge 1.21.1): plain, only what the mod uses.
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

public interface IJadeProvider {
    ResourceLocation getUid();

    default int getDefaultPriority() {
        return 0;
    }
}
