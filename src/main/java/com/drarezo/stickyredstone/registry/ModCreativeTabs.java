/*
 * Registers the mod's single creative tab, with a translated title and the redstone sand item as
 * its icon.
 */
package com.drarezo.stickyredstone.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> TABS =
        DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "sticky_redstone");

    /**
     * The title needs an entry for itemGroup.sticky_redstone in the language files to show
     * readable text. The icon is supplied lazily, so ModItems is read only when the icon is first
     * requested.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register(
        "main",
        () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.sticky_redstone"))
            .icon(() -> ModItems.REDSTONE_SAND.get().getDefaultInstance())
            .displayItems((parameters, output) -> {
            })
            .build()
    );

    private ModCreativeTabs() {
    }
}
