// Stand-in for the Jade mod's main class (snownee.jade.Jade): loads the @WailaPlugin classes and, on the client,
// the loaded mods' assets/<id>/lang/en_us.json as the language its tooltips are shown in.
package snownee.jade;

import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.locale.Language;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.impl.WailaRegistration;
import standin.Loader;

@Mod("jade")
public final class Jade {
    private static final String PLUGIN = "Lsnownee/jade/api/WailaPlugin;";

    public Jade(IEventBus bus, Dist dist) {
        bus.addListener(FMLCommonSetupEvent.class, event -> {
            try {
                loadPlugins(dist);
                if (dist.isClient()) loadLanguage();
            } catch (Exception e) {
                throw new IllegalStateException("Jade could not load", e);
            }
        });
    }

    private static void loadPlugins(Dist dist) throws Exception {
        for (ModFileInfo file : FMLLoader.getLoadingModList().getModFiles()) {
            for (Class<?> type : Loader.annotatedClasses(Loader.root(file.getLocation()), PLUGIN)) {
                IWailaPlugin plugin = (IWailaPlugin) type.getDeclaredConstructor().newInstance();
                plugin.register(WailaRegistration.INSTANCE);
                if (dist.isClient()) plugin.registerClient(WailaRegistration.INSTANCE);
            }
        }
    }

    /**
     * Real Jade does not set the game's language; the client builds it from the chosen language's
     * files, with en_us underneath, through its resource manager. This stub reads only each loaded
     * mod's en_us.json from the system class loader.
     */
    private static void loadLanguage() throws Exception {
        Map<String, String> translations = new HashMap<>();
        for (String id : ModList.get().getModIds()) {
            for (URL url : Collections.list(ClassLoader.getSystemResources("assets/" + id + "/lang/en_us.json"))) {
                try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonParser.parseReader(reader).getAsJsonObject().asMap()
                            .forEach((key, value) -> translations.put(key, value.getAsString()));
                }
            }
        }
        Language.inject(new Language() {
            @Override
            public String getOrDefault(String key, String fallback) {
                return translations.getOrDefault(key, fallback);
            }
        });
    }
}
