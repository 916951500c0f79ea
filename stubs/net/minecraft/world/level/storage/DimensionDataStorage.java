// Stand-in for Minecraft 1.20.1: DimensionDataStorage, a level's SavedData by name, kept in <dimension folder>/data.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public class DimensionDataStorage {
    private static final Logger LOGGER = LogManager.getLogger();
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    private File file(String name) {
        return dataFolder.resolve(name + ".dat").toFile();
    }

    /** The data saved under name: loaded from its file with load on first use, else made fresh by factory. */
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> factory, String name) {
        @SuppressWarnings("unchecked") T known = (T) cache.get(name);
        if (known != null) return known;
        T data = null;
        File file = file(name);
        if (file.exists()) {
            try {
                // The tag reaches load exactly as read. Minecraft first upgrades it with the data
                // fixer from the file's saved data version, and save here writes no data version
                // either.
                data = load.apply(NbtIo.m_128937_(file).m_128469_("data"));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Error loading saved data: {}", name, e);
            }
        }
        if (data == null) data = factory.get();
        cache.put(name, data);
        return data;
    }

    /** Writes every dirty SavedData to its file. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", data.m_7176_(new CompoundTag()));
            try {
                NbtIo.m_128944_(root, file(name));
                data.setDirty(false);
            } catch (IOException e) {
                LOGGER.error("Could not save data {}", name, e);
            }
        });
    }
}
