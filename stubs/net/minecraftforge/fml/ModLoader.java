// Stand-in for Forge 1.20.1's mod loading: the one call a host makes to load a mod the way FML does.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.moddiscovery.ModFile;
import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ModLoader {
    private static final Logger LOGGER = LogManager.getLogger();

    /** What the mod registered during loading, for the host to use. */
    public static final List<KeyMapping> KEY_MAPPINGS = new CopyOnWriteArrayList<>();
    public static final List<ResourceManagerReloadListener> RELOAD_LISTENERS = new CopyOnWriteArrayList<>();
    public static final Map<EntityType<?>, EntityRendererProvider<?>> ENTITY_RENDERERS = new ConcurrentHashMap<>();
    public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> ENTITY_ATTRIBUTES = new ConcurrentHashMap<>();

    /** Each config file's text as last read (after its corrections were written back). */
    private static final Map<ModConfig, String> READ = new ConcurrentHashMap<>();
    private static IEventBus modBus;
    private static String modId;
    private static Object loaded;

    private ModLoader() {}

    /**
     * Loads {@code modClass} like FML: fills ModList from {@code loadedMods} plus the mods.toml the
     * mod ships, constructs the @Mod class with the mod bus (FMLJavaModLoadingContext's, which the
     * host may use before this call, e.g. for other DeferredRegisters), registers every
     * {@code @Mod.EventBusSubscriber} class of the mod's package tree on the bus and dist it names,
     * fires the registry, attribute, config (files under {@code <runDir>/config}), setup and client
     * registration events, and returns the mod instance. A mod loads once per process: a later call
     * with the same class only resets the loaded mod ids and returns the first instance.
     */
    public static synchronized Object load(Class<?> modClass, Set<String> loadedMods, Path runDir) {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) throw new IllegalArgumentException(modClass.getName() + " has no @Mod annotation");
        if (loaded != null) {
            if (loaded.getClass() != modClass) throw new IllegalStateException("Another mod is already loaded: " + loaded.getClass().getName());
            ModList.setLoadedMods(versions(loadedMods, declaredMods(modClass.getClassLoader())));
            return loaded;
        }
        modId = mod.value();
        FMLPaths.setGameDir(runDir);
        try {
            Files.createDirectories(FMLPaths.CONFIGDIR.get());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ModList.setLoadedMods(versions(loadedMods, declaredMods(modClass.getClassLoader())));
        Path source = codeSource(modClass);
        ModList.setModFiles(List.of(new ModFileInfo(new ModFile(fileRoot(source)),
                List.of(ModList.get().getModContainerById(modId).orElseThrow().getModInfo()))));

        modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModLoadingContext.get().setActiveModId(modId);
        Object instance;
        try {
            instance = modClass.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error err) throw err;
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
        registerSubscribers(modClass, source);

        for (IForgeRegistry<?> registry : ForgeRegistries.all()) modBus.post(new RegisterEvent(registry));
        modBus.post(new EntityAttributeCreationEvent(ENTITY_ATTRIBUTES));
        for (ModConfig config : configs()) {
            read(config);
            modBus.post(new ModConfigEvent.Loading(config));
        }
        modBus.post(new FMLCommonSetupEvent());
        if (FMLEnvironment.dist.isClient()) {
            modBus.post(new RegisterKeyMappingsEvent(KEY_MAPPINGS));
            modBus.post(new RegisterClientReloadListenersEvent(RELOAD_LISTENERS));
            modBus.post(new EntityRenderersEvent.RegisterRenderers(ENTITY_RENDERERS));
            modBus.post(new FMLClientSetupEvent());
        }
        ModLoadingContext.get().setActiveModId("minecraft");
        loaded = instance;
        return instance;
    }

    /** Minecraft, Forge, the host's mods and the loaded mod, with the versions mods.toml declares. */
    private static Map<String, String> versions(Set<String> loadedMods, Map<String, String> declared) {
        Map<String, String> versions = new LinkedHashMap<>();
        versions.put("minecraft", "1.20.1");
        versions.put("forge", "47.0.0");
        loadedMods.forEach(id -> versions.put(id, declared.getOrDefault(id, "0")));
        versions.put(modId, declared.getOrDefault(modId, "0"));
        return versions;
    }

    /**
     * Re-reads each config file of the loaded mod that changed on disk since it was last read (an edit, or the mod's
     * own save) and posts ModConfigEvent.Reloading for it, as Forge's config file watcher does.
     */
    public static void reloadConfigs() {
        for (ModConfig config : configs()) {
            if (text(config).equals(READ.get(config))) continue;
            read(config);
            modBus.post(new ModConfigEvent.Reloading(config));
        }
    }

    private static void read(ModConfig config) {
        config.getSpec().load(FMLPaths.CONFIGDIR.get().resolve(config.getFileName()));
        READ.put(config, text(config));
    }

    private static String text(ModConfig config) {
        try {
            return Files.readString(FMLPaths.CONFIGDIR.get().resolve(config.getFileName()));
        } catch (IOException e) {
            return "";
        }
    }

    /** Posts BuildCreativeModeTabContentsEvent for one tab on the mod bus and returns what was added. */
    public static List<Item> buildCreativeTab(ResourceKey<CreativeModeTab> tab) {
        BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab);
        modBus.post(event);
        return event.getEntries();
    }

    private static List<ModConfig> configs() {
        return ModLoadingContext.get().getConfigs().stream().filter(c -> c.getModId().equals(modId)).toList();
    }

    /** Mod id -> version from every META-INF/mods.toml the class loader sees. */
    private static Map<String, String> declaredMods(ClassLoader loader) {
        Map<String, String> result = new LinkedHashMap<>();
        try {
            Enumeration<URL> files = loader.getResources("META-INF/mods.toml");
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    List<Config> mods = new TomlParser().parse(in).get("mods");
                    if (mods != null) for (Config m : mods) result.put(m.get("modId"), String.valueOf(m.<Object>get("version")));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return result;
    }

    /** The folder or jar the mod's classes come from. */
    private static Path codeSource(Class<?> modClass) {
        try {
            return Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A folder stays as it is; a jar is opened as a file system so its entries can be resolved. */
    private static Path fileRoot(Path source) {
        if (Files.isDirectory(source)) return source;
        try {
            return FileSystems.newFileSystem(source).getPath("/");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void registerSubscribers(Class<?> modClass, Path source) {
        String prefix = modClass.getPackageName().replace('.', '/') + "/";
        List<String> names = new ArrayList<>();
        try {
            if (Files.isDirectory(source)) {
                try (Stream<Path> files = Files.walk(source.resolve(prefix))) {
                    files.filter(f -> f.toString().endsWith(".class"))
                            .forEach(f -> names.add(source.relativize(f).toString().replace('\\', '/')));
                }
            } else {
                try (JarFile jar = new JarFile(source.toFile())) {
                    jar.stream().map(JarEntry::getName).filter(n -> n.startsWith(prefix) && n.endsWith(".class")).forEach(names::add);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot scan the classes of " + modClass.getName(), e);
        }
        for (String file : names) {
            String name = file.substring(0, file.length() - ".class".length()).replace('/', '.');
            Mod.EventBusSubscriber sub;
            Class<?> type;
            try {
                type = Class.forName(name, false, modClass.getClassLoader());
                sub = type.getAnnotation(Mod.EventBusSubscriber.class);
            } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
                LOGGER.debug("Skipped {} while looking for event subscribers: {}", name, e.toString());
                continue;
            }
            if (sub == null) continue;
            if (!sub.modid().isEmpty() && !sub.modid().equals(modId)) continue;
            if (!Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
        }
    }
}
