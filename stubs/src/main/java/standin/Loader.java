// Stand-in for NeoForge's mod loader (FML): finds each mod's META-INF/neoforge.mods.toml on the class path,
// constructs its @Mod class with a real mod event bus, loads its configs and fires the lifecycle events.
// Its mixins were applied already by MixinAgent as the classes loaded.
package standin;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class Loader {
    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";
    /** The mods that the last boot constructed, in the order it found them. */
    public static final List<ModContainer> MODS = new ArrayList<>();
    private static Path configDir;

    private Loader() {
    }

    /** Loads every mod on the class path as the game does at start-up; configs live under runDir/config. */
    public static void boot(Dist dist, Path runDir) throws Exception {
        FMLEnvironment.dist = dist;
        List<ModFileInfo> files = new ArrayList<>();
        List<String> ids = new ArrayList<>(List.of("minecraft", "neoforge"));
        for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
            try (InputStream in = url.openStream()) {
                Config toml = new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
                List<String> modIds = new ArrayList<>();
                for (Config mod : toml.<List<Config>>getOrElse("mods", List.of())) modIds.add(mod.get("modId"));
                files.add(new ModFileInfo(url, modIds));
                ids.addAll(modIds);
            }
        }
        ModList.get().setMods(ids);
        FMLLoader.setLoadingModList(new LoadingModList(files));
        MODS.clear();
        // Mods are constructed in class path order here; FML orders them by their declared
        // dependencies.
        for (ModFileInfo file : files) {
            // Every @Mod class is constructed whatever its dist; FML skips mod classes whose @Mod
            // dist does not include the running side.
            for (Class<?> modClass : annotatedClasses(root(file.getLocation()), MOD_ANNOTATION)) construct(modClass, dist);
        }
        configDir = runDir.resolve("config");
        reloadConfigs();
        post(new FMLCommonSetupEvent());
        post(new RegisterPayloadHandlersEvent());
        if (dist == Dist.CLIENT) {
            post(new FMLClientSetupEvent());
            post(new RegisterColorHandlersEvent.Block(Minecraft.getInstance().getBlockColors()));
            post(new RegisterColorHandlersEvent.Item(Minecraft.getInstance().getItemColors()));
            post(new EntityRenderersEvent.RegisterRenderers());
            // The first resource reload: models baked (with the model events), block entity renderers created.
            Models.bake();
            Minecraft.getInstance().getBlockEntityRenderDispatcher().onResourceManagerReload();
        }
    }

    /** Posts a lifecycle event on every mod's bus, then runs the work the mods enqueued. */
    public static <E extends Event> E post(E event) {
        // Each mod's bus gets the event in turn on this thread; FML dispatches parallel events
        // such as common setup to mods concurrently on worker threads.
        for (ModContainer mod : MODS) mod.getEventBus().post(event);
        if (event instanceof ParallelDispatchEvent work) work.runEnqueuedWork();
        return event;
    }

    private static void construct(Class<?> modClass, Dist dist) throws ReflectiveOperationException {
        String modId = modClass.getAnnotation(net.neoforged.fml.common.Mod.class).value();
        IEventBus bus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modId, bus);
        MODS.add(container);
        // Takes the first declared constructor whatever its access, where FML requires a mod class
        // to have exactly one public constructor.
        Constructor<?> constructor = modClass.getDeclaredConstructors()[0];
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // Any other parameter type gets null here; FML rejects a mod constructor with an
            // unsupported argument type.
            args[i] = types[i] == IEventBus.class ? bus : types[i] == ModContainer.class ? container
                : types[i] == Dist.class ? dist : null;
        }
        constructor.setAccessible(true);
        constructor.newInstance(args);
    }

    /** Reads every registered config file again, as NeoForge does when a config file changes. */
    public static void reloadConfigs() throws IOException {
        for (ModContainer mod : MODS) {
            for (ModConfig config : mod.getConfigs()) load(config, configDir);
        }
    }

    /** Reads config/<file> into the spec's values, writing the defaults first when the file is absent. */
    private static void load(ModConfig config, Path dir) throws IOException {
        if (!(config.getSpec() instanceof ModConfigSpec spec)) return;
        // Every config type is read from the one config folder here; NeoForge keeps server configs
        // in each world's serverconfig folder and loads them when a server starts.
        Path file = dir.resolve(config.getFileName());
        if (!Files.exists(file)) {
            CommentedConfig defaults = TomlFormat.newConfig();
            for (ModConfigSpec.ConfigValue<?> value : spec.getValues()) {
                defaults.set(value.getPath(), value.getDefault());
                if (value.getComment() != null) defaults.setComment(value.getPath(), " " + value.getComment());
            }
            Files.createDirectories(dir);
            new TomlWriter().write(defaults, file, com.electronwill.nightconfig.core.io.WritingMode.REPLACE);
        }
        Config read;
        try (Reader reader = Files.newBufferedReader(file)) {
            read = new TomlParser().parse(reader);
        }
        for (ModConfigSpec.ConfigValue<?> value : spec.getValues()) set(value, read.get(value.getPath()));
    }

    @SuppressWarnings("unchecked")
    private static <T> void set(ModConfigSpec.ConfigValue<T> value, Object read) {
        // Only the value's class is checked here; NeoForge first corrects values that fail the
        // spec's checks and writes the corrected file back.
        value.set(read != null && value.getDefault().getClass().isInstance(read) ? (T) read : value.getDefault());
    }

    public static Path root(URL tomlUrl) throws IOException, URISyntaxException {
        if (tomlUrl.getProtocol().equals("jar")) {
            return Path.of(((JarURLConnection) tomlUrl.openConnection()).getJarFileURL().toURI());
        }
        return Path.of(tomlUrl.toURI()).getParent().getParent();
    }

    /** The classes under a mod's root (its jar or directory) that carry the annotation (a type descriptor). */
    public static List<Class<?>> annotatedClasses(Path root, String annotation) throws IOException, ClassNotFoundException {
        List<String> names = new ArrayList<>();
        if (Files.isDirectory(root)) {
            try (Stream<Path> walk = Files.walk(root)) {
                for (Path path : (Iterable<Path>) walk.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    if (isAnnotated(Files.readAllBytes(path), annotation)) names.add(root.relativize(path).toString());
                }
            }
        } else {
            try (JarFile jar = new JarFile(root.toFile())) {
                for (var entry : Collections.list(jar.entries())) {
                    if (entry.getName().endsWith(".class") && isAnnotated(jar.getInputStream(entry).readAllBytes(), annotation)) {
                        names.add(entry.getName());
                    }
                }
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.').replace('\\', '.')));
        }
        return classes;
    }

    private static boolean isAnnotated(byte[] bytes, String annotation) {
        boolean[] found = new boolean[1];
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (descriptor.equals(annotation)) found[0] = true;
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return found[0];
    }
}
