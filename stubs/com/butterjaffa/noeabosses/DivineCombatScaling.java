// Stand-in for Noea Bosses: DivineCombatScaling, the attack multiplier of an active Hakai aura.
package com.butterjaffa.noeabosses;

import com.dragonminez.common.stats.StatsData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class DivineCombatScaling {
    private static final String AURA_KEY = "NoeaHakaiAura";

    private DivineCombatScaling() {
    }

    public static double hakaiMultiplier(boolean active, boolean appointed, boolean apprentice) {
        if (!active) return 1.0;
        return appointed ? 1.5 : apprentice ? 1.25 : 1.0;
    }

    /** The aura counts only for a player with stats whose aura is switched on. */
    public static double serverMultiplier(Player player, StatsData stats) {
        boolean active = stats != null && player.getPersistentData().m_128471_(AURA_KEY);
        DestroyerRank rank = player instanceof ServerPlayer sp
                ? DestroyerRoleSavedData.get(sp.m_284548_()).assignment(sp.m_20148_()).rank() : DestroyerRank.NONE;
        return hakaiMultiplier(active, rank == DestroyerRank.DESTROYER, rank == DestroyerRank.APPRENTICE);
    }
}
