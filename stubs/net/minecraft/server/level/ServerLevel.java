// Stand-in for Minecraft 1.20.1: ServerLevel, the server side of a Level: its server, its players, its SavedData
// storage (<dimension folder>/data), the server's scoreboard; particles are a no-op.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.scores.Scoreboard;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"));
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

    public void addPlayer(ServerPlayer player) {
        m_7967_(player);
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
