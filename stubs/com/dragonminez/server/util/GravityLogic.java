// Stand-in for DragonMineZ: GravityLogic, the gravity a player trains under.
package com.dragonminez.server.util;

import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.config.GeneralServerConfig;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class GravityLogic {
    // Gravity of each player as of its last tick.
    private static final Map<UUID, Double> CURRENT = new ConcurrentHashMap<>();

    public static double getGravityMultiplier(Player player) {
        Double current = CURRENT.get(player.m_20148_());
        return current != null ? current : computeGravity(player, true);
    }

    /** Recomputes the player's gravity. */
    public static void tick(ServerPlayer player) {
        CURRENT.put(player.m_20148_(), computeGravity(player, true));
    }

    /** The configured gravity of the player's dimension (1 when none is set), or 1 without the world part. */
    public static double computeGravity(Player player, boolean includeWorld) {
        if (!includeWorld || player.m_9236_() == null) return 1.0;
        GeneralServerConfig.GravityConfig config = ConfigManager.getServerConfig().getGravity();
        Double world = config.getWorldGravity(player.m_9236_().m_46472_().m_135782_().toString());
        return world == null || world <= 0 ? 1.0 : world;
    }
}
