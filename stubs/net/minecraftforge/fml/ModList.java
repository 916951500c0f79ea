// Stand-in for Forge 1.20.1: ModList, the set of loaded mods; the host fills it through setLoadedMods.
package net.minecraftforge.fml;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new ConcurrentHashMap<>();
    private volatile List<ModFileInfo> modFiles = List.of();

    private ModList() {}

    public static ModList get() {
        return INSTANCE;
    }

    /** Replaces the loaded mods: every id in {@code versions} maps to its version. */
    public static void setLoadedMods(Map<String, String> versions) {
        INSTANCE.mods.clear();
        versions.forEach((id, version) -> INSTANCE.mods.put(id, new ModContainer(id, version)));
    }

    /** The files of the mods actually loaded from disk (the stand-in loader sets the loaded mod's). */
    public static void setModFiles(List<ModFileInfo> files) {
        INSTANCE.modFiles = List.copyOf(files);
    }

    public List<ModFileInfo> getModFiles() {
        return modFiles;
    }

    public boolean isLoaded(String modId) {
        return modId != null && mods.containsKey(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(modId == null ? null : mods.get(modId));
    }
}
