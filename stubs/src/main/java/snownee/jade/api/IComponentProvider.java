// Stand-in for snownee.jade.api.IComponentProvider (Jade 15, NeoForge 1.21.1): plain, only what the mod uses.
package snownee.jade.api;

import snownee.jade.api.config.IPluginConfig;

public interface IComponentProvider<T extends Accessor<?>> extends IToggleableProvider {
    void appendTooltip(ITooltip tooltip, T accessor, IPluginConfig config);
}
