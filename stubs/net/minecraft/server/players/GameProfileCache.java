// Stand-in for Minecraft 1.20.1: GameProfileCache, the names of every player who joined, kept in usercache.json.
package net.minecraft.server.players;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class GameProfileCache {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final Gson GSON = new Gson();
    private final Path file;
    private final Map<UUID, String> names = new LinkedHashMap<>();

    public GameProfileCache(Path file) {
        this.file = file;
        if (!Files.exists(file)) return;
        try {
            // Reads the file as one JSON object mapping UUID strings to names; Minecraft's
            // usercache.json is an array of name, uuid and expiresOn entries, which fail here.
            Map<String, String> stored = GSON.fromJson(Files.readString(file), new TypeToken<Map<String, String>>() {}.getType());
            if (stored != null) stored.forEach((id, name) -> names.put(UUID.fromString(id), name));
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Failed to load profile cache {}", file, e);
        }
    }

    public void add(GameProfile profile) {
        names.put(profile.getId(), profile.getName());
    }

    public Optional<GameProfile> m_11002_(UUID id) {
        String name = names.get(id);
        return name == null ? Optional.empty() : Optional.of(new GameProfile(id, name));
    }

    public void save() {
        Map<String, String> stored = new LinkedHashMap<>();
        names.forEach((id, name) -> stored.put(id.toString(), name));
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, GSON.toJson(stored));
        } catch (IOException e) {
            LOGGER.warn("Failed to save profile cache {}", file, e);
        }
    }
}
