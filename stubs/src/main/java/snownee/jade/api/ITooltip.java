// Stand-in for snownee.jade.api.ITooltip (Jade 15, NeoForge 1.21.1): plain, only what the mod uses.
package snownee.jade.api;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public interface ITooltip {
    void add(Component component, ResourceLocation tag);

    default void add(Component component) {
        add(component, null);
    }

    void remove(ResourceLocation tag);
}
