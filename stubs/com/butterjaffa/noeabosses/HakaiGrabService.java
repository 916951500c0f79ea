// Stand-in for Noea Bosses: HakaiGrabService, an apprentice or Destroyer seizing the nearest living thing.
package com.butterjaffa.noeabosses;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class HakaiGrabService {
    private static final Map<UUID, Integer> GRABS = new HashMap<>();

    private HakaiGrabService() {
    }

    /** True when a grab started: the player holds apprentice or Destroyer rank, is not grabbing, and something lives within 3 blocks. */
    public static boolean start(ServerPlayer player) {
        DestroyerRank rank = DestroyerRoleSavedData.get(player.m_284548_()).assignment(player.m_20148_()).rank();
        if (rank != DestroyerRank.APPRENTICE && rank != DestroyerRank.DESTROYER) return false;
        if (GRABS.containsKey(player.m_20148_())) return false;
        return player.m_284548_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(3.0),
                        e -> e != player && e.m_6084_()).stream()
                .min(Comparator.comparingDouble(e -> e.m_20280_(player)))
                .map(target -> {
                    GRABS.put(player.m_20148_(), target.m_19879_());
                    return true;
                }).orElse(false);
    }

    public static void release(ServerPlayer player) {
        GRABS.remove(player.m_20148_());
    }
}
