// Stand-in for DragonMineZ: StatsProvider, one StatsData per player kept for the life of the process.
package com.dragonminez.common.stats;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public class StatsProvider {
    // The server and the client each keep their own copy; the sync packets copy server -> client.
    private static final Map<UUID, StatsData> SERVER = new ConcurrentHashMap<>();
    private static final Map<UUID, StatsData> CLIENT = new ConcurrentHashMap<>();

    public static <T> LazyOptional<T> get(Capability<T> cap, Entity entity) {
        if (cap != StatsCapability.INSTANCE || !(entity instanceof Player player)) return LazyOptional.empty();
        StatsData data = of(player);
        return LazyOptional.of(() -> data).cast();
    }

    /** The client's copy of a player's stats, as the sync packets fill it. */
    public static StatsData client(UUID player) {
        return CLIENT.computeIfAbsent(player, id -> new StatsData());
    }

    /** The stats of a player on its own side, created with defaults on first use. */
    public static StatsData of(Player player) {
        Map<UUID, StatsData> map = player instanceof ServerPlayer ? SERVER : CLIENT;
        StatsData data = map.computeIfAbsent(player.m_20148_(), id -> new StatsData());
        data.attach(player);
        return data;
    }
}
