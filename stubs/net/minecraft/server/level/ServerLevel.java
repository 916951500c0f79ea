// Stand-in for Minecraft 1.20.1: ServerLevel, the server side of a Level: its server, its players (who start tracking
// each other as they enter), its SavedData storage (<dimension folder>/data), its blocks and entities saved in
// <dimension folder>/chunks.dat, the server's scoreboard; particles are a no-op.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ServerLevel extends Level {
    private static final Logger LOGGER = LogManager.getLogger();
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final File chunksFile;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"));
        this.chunksFile = folder.resolve("chunks.dat").toFile();
    }

    /** Loads the blocks, block entities and entities saved last time, if any. */
    public void loadChunks() {
        if (!chunksFile.exists()) return;
        try {
            loadContents(NbtIo.m_128937_(chunksFile));
        } catch (IOException e) {
            LOGGER.error("Could not read {}", chunksFile, e);
        }
    }

    public void saveChunks() {
        try {
            NbtIo.m_128944_(saveContents(), chunksFile);
        } catch (IOException e) {
            LOGGER.error("Could not save {}", chunksFile, e);
        }
    }

    @Override public MinecraftServer m_7654_() { return server; }
    @Override public Scoreboard getScoreboard() { return server.getScoreboard(); }
    public DimensionDataStorage m_8895_() { return dataStorage; }
    public long m_7328_() { return server.getSeed(); }
    public Iterable<Entity> m_8583_() { return getAllEntities(); }

    /** Whether the entities of the chunk (packed chunk position) are loaded: as loaded as the chunk itself here. */
    public boolean m_143319_(long chunkPos) {
        return m_46805_(new BlockPos((int) chunkPos << 4, 0, (int) (chunkPos >>> 32) << 4));
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) if (entity instanceof ServerPlayer player) players.add(player);
        return players;
    }

    /** The player enters the level; as the entity tracker does, they and each other player here start tracking each other. */
    public void addPlayer(ServerPlayer player) {
        m_7967_(player);
        for (ServerPlayer other : m_6907_()) {
            if (other == player) continue;
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(other, player));
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, other));
        }
    }

    public void removePlayer(ServerPlayer player) {
        removeEntity(player);
    }

    /** One level tick: game time advances, block entities and entities tick. */
    public void tick() {
        setGameTime(m_46467_() + 1);
        tickBlockEntities();
        for (Entity entity : getAllEntities()) if (!entity.isRemoved()) entity.tick();
    }

    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                    double dx, double dy, double dz, double speed) {
        return 0;
    }

    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T particle, boolean force, double x, double y,
                                                        double z, int count, double dx, double dy, double dz, double speed) {
        return false;
    }
}
