// Stand-in for DragonMineZ: GravityStateSync, sends a player's gravity to its client when it changes.
package com.dragonminez.server.util;

import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.network.S2C;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public class GravityStateSync {
    // Last gravity sent to each player.
    private static final Map<UUID, Double> SENT = new ConcurrentHashMap<>();

    /** Forgets what was sent, so the next sync always sends. */
    public static void clear(UUID player) {
        SENT.remove(player);
    }

    public static void sync(ServerPlayer player) {
        double gravity = GravityLogic.getGravityMultiplier(player);
        Double previous = SENT.put(player.m_20148_(), gravity);
        if (previous == null || previous != gravity) NetworkHandler.sendToPlayer(new S2C.GravitySyncS2C(gravity), player);
    }
}
