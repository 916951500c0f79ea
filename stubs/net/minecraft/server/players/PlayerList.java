// Stand-in for Minecraft 1.20.1: PlayerList, the online players (by UUID and name), the operators with their
// permission levels, and each player's saved data in <world>/playerdata/<uuid>.dat.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlayerList {
    private static final Logger LOGGER = LogManager.getLogger();
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersById = new HashMap<>();
    private final Map<UUID, Integer> ops = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> m_11314_() { return Collections.unmodifiableList(players); }
    public ServerPlayer m_11259_(UUID id) { return playersById.get(id); }

    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer player : players)
            if (player.m_36316_().getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    /** Makes the profile an operator with the given permission level (1-4); 0 removes it. */
    public void op(GameProfile profile, int level) {
        if (level <= 0) ops.remove(profile.getId());
        else ops.put(profile.getId(), Math.min(4, level));
    }

    public boolean m_11303_(GameProfile profile) { return ops.containsKey(profile.getId()); }
    public int getPermissionLevel(GameProfile profile) { return ops.getOrDefault(profile.getId(), 0); }

    public void m_240416_(Component message, boolean overlay) {
        for (ServerPlayer player : players) {
            if (overlay) player.m_5661_(message, true);
            else player.m_213846_(message);
        }
    }

    /** The UUID an offline-mode server gives a name. */
    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Logs a player in by name (offline UUID) into the overworld, restoring what was saved for them, and makes them
     * an operator at opLevel when it is above 0. Posting the login event is the host's part.
     */
    public ServerPlayer join(String name, int opLevel) {
        GameProfile profile = new GameProfile(offlineId(name), name);
        if (playersById.containsKey(profile.getId())) throw new IllegalStateException(name + " is already online");
        if (opLevel > 0) op(profile, opLevel);
        server.m_129927_().add(profile);
        CompoundTag saved = null;
        File file = dataFile(profile.getId());
        if (file.exists()) {
            try {
                saved = NbtIo.m_128937_(file);
            } catch (IOException e) {
                LOGGER.warn("Failed to load player data for {}", name, e);
            }
        }
        ServerLevel level = saved == null ? null : levelNamed(saved.m_128461_("Dimension"));
        ServerPlayer player = new ServerPlayer(server, level == null ? server.m_129783_() : level, profile);
        if (saved != null) player.load(saved);
        players.add(player);
        playersById.put(profile.getId(), player);
        player.m_284548_().addPlayer(player);
        return player;
    }

    /** Saves the player and takes them out of the list and their level. */
    public void remove(ServerPlayer player) {
        save(player);
        players.remove(player);
        playersById.remove(player.m_20148_());
        player.m_284548_().removePlayer(player);
    }

    /**
     * Respawns a player as the engine does: a new player entity for the same profile takes the old one's place, in
     * the overworld, with Forge's persisted data (PlayerPersisted) copied over. Posting Clone and the respawn event is
     * the host's part.
     */
    public ServerPlayer respawn(ServerPlayer old) {
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), old.m_36316_());
        CompoundTag persisted = old.getPersistentData().m_128469_("PlayerPersisted");
        if (!persisted.m_128456_()) player.getPersistentData().m_128365_("PlayerPersisted", persisted.m_6426_());
        old.m_284548_().removePlayer(old);
        players.set(players.indexOf(old), player);
        playersById.put(player.m_20148_(), player);
        player.m_284548_().addPlayer(player);
        return player;
    }

    public void saveAll() {
        players.forEach(this::save);
    }

    private File dataFile(UUID id) {
        return server.m_129843_(LevelResource.f_78176_).resolve(id + ".dat").toFile();
    }

    private ServerLevel levelNamed(String dimension) {
        for (ServerLevel level : server.getAllLevels())
            if (level.m_46472_().m_135782_().toString().equals(dimension)) return level;
        return null;
    }

    private void save(ServerPlayer player) {
        CompoundTag tag = player.save(new CompoundTag());
        tag.m_128359_("Dimension", player.m_284548_().m_46472_().m_135782_().toString());
        try {
            NbtIo.m_128944_(tag, dataFile(player.m_20148_()));
        } catch (IOException e) {
            LOGGER.warn("Failed to save player data for {}", player.m_36316_().getName(), e);
        }
    }
}
