// Stand-in for snownee.jade.api.config.IPluginConfig (Jade 15, NeoForge 1.21.1): plain, only what the mod uses.
package snownee.jade.api.config;

import net.minecraft.resources.ResourceLocation;

public interface IPluginConfig {
    boolean get(ResourceLocation key);
}
