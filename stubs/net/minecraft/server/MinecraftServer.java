// Stand-in for Minecraft 1.20.1: MinecraftServer, the integrated server: world folder, levels, players, commands,
// loot tables, tick counter and the tasks handed to the server thread. The host builds it with MinecraftServer(Path worldDir).
package net.minecraft.server;

import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.LootTableLoadEvent;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ThreadLocalRandom;

public class MinecraftServer {
    private static final Logger LOGGER = LogManager.getLogger();
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private final GameProfileCache profileCache;
    private final Scoreboard scoreboard = new Scoreboard();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Map<ResourceLocation, LootTable> lootTables = new HashMap<>();
    private final Thread serverThread = Thread.currentThread();
    private final long seed;
    private final long savedTime;
    private int tickCount;

    /** Opens (or creates) the world in worldDir: seed and game time come from its level.dat when there is one. */
    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        CompoundTag levelData = readLevelData();
        this.seed = levelData.m_128441_("Seed") ? levelData.m_128454_("Seed") : ThreadLocalRandom.current().nextLong();
        this.savedTime = levelData.m_128454_("Time");
        this.profileCache = new GameProfileCache(worldDir.resolve("usercache.json"));
        this.playerList = new PlayerList(this);
        addLevel(Level.OVERWORLD);
    }

    /** Creates the level of a dimension (the host adds every dimension the mod names); returns the existing one if present. */
    public ServerLevel addLevel(ResourceKey<Level> dimension) {
        return addLevel(dimension, 0);
    }

    /** As addLevel, with the dimension's ground below floorTop (the stand-in's flat floor). */
    public ServerLevel addLevel(ResourceKey<Level> dimension, int floorTop) {
        return levels.computeIfAbsent(dimension, key -> {
            ServerLevel level = new ServerLevel(this, key, dimensionFolder(key));
            level.setGameTime(savedTime);
            level.setFloorTop(floorTop);
            level.loadChunks();
            return level;
        });
    }

    private CompoundTag readLevelData() {
        File file = worldDir.resolve("level.dat").toFile();
        if (file.exists()) {
            try {
                return NbtIo.m_128937_(file).m_128469_("Data");
            } catch (IOException e) {
                LOGGER.error("Could not read {}", file, e);
            }
        }
        return new CompoundTag();
    }

    /** The overworld keeps its files in the world folder itself, other dimensions in dimensions/<namespace>/<path>. */
    private Path dimensionFolder(ResourceKey<Level> dimension) {
        if (dimension == Level.OVERWORLD) return worldDir;
        ResourceLocation id = dimension.m_135782_();
        return worldDir.resolve("dimensions").resolve(id.m_135827_()).resolve(id.m_135815_());
    }

    public Path m_129843_(LevelResource resource) { return worldDir.resolve(resource.getId()); }
    public ServerLevel m_129783_() { return levels.get(Level.OVERWORLD); }
    public ServerLevel m_129880_(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public Collection<ServerLevel> getAllLevels() { return Collections.unmodifiableCollection(levels.values()); }
    public PlayerList m_6846_() { return playerList; }
    public Commands m_129892_() { return commands; }
    public GameProfileCache m_129927_() { return profileCache; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public int m_129921_() { return tickCount; }
    public long getSeed() { return seed; }

    /** The loot table of that id, loaded on first use (Forge's LootTableLoadEvent lets listeners change it then). */
    public LootTable lootTable(ResourceLocation id) {
        return lootTables.computeIfAbsent(id, key -> {
            LootTable table = LootTable.load(key);
            MinecraftForge.EVENT_BUS.post(new LootTableLoadEvent(key, table));
            return table;
        });
    }

    public boolean m_18695_() {
        return Thread.currentThread() == serverThread;
    }

    /** Runs the task now on the server thread, or queues it for the next tick from any other thread. */
    public void execute(Runnable task) {
        if (m_18695_()) {
            task.run();
            return;
        }
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** One server tick: the counter advances, queued tasks run, then every level ticks. */
    public void tickServer() {
        tickCount++;
        List<Runnable> pending;
        synchronized (tasks) {
            pending = new ArrayList<>(tasks);
            tasks.clear();
        }
        pending.forEach(Runnable::run);
        for (ServerLevel level : levels.values()) level.tick();
    }

    /** Saves level.dat (seed, game time), players, every level's SavedData, blocks and entities, and the profile cache to the world folder. */
    public void saveAll() {
        CompoundTag data = new CompoundTag();
        data.m_128356_("Seed", seed);
        data.m_128356_("Time", m_129783_().m_46467_());
        CompoundTag root = new CompoundTag();
        root.m_128365_("Data", data);
        try {
            NbtIo.m_128944_(root, worldDir.resolve("level.dat").toFile());
        } catch (IOException e) {
            LOGGER.error("Could not save level.dat", e);
        }
        playerList.saveAll();
        for (ServerLevel level : levels.values()) {
            level.m_8895_().save();
            level.saveChunks();
        }
        profileCache.save();
    }

    /** Saves everything and logs every player out. */
    public void stopServer() {
        saveAll();
        for (var player : List.copyOf(playerList.m_11314_())) playerList.remove(player);
    }
}
