package com.alviren.kaipath;

import com.butterjaffa.noeabosses.DestroyerRank;
import com.butterjaffa.noeabosses.DestroyerRoleSavedData;

import net.minecraft.server.level.ServerPlayer;

/**
 * Read-only bridge to the optional God of Destruction addon. Queries against the addon resolve to false
 * if it is absent or incompatible.
 */
public final class NoeaDestroyerCompat {
    private NoeaDestroyerCompat() {
    }

    /** True while the player holds any Destroyer assignment. */
    public static boolean activeDestroyer(ServerPlayer player) {
        // Throwable is caught so any failure, including linkage errors when the addon's classes
        // are absent, reads as false.
        try {
            return DestroyerRoleSavedData.get(player.m_284548_()).assignment(player.m_20148_()).rank()
                    != DestroyerRank.NONE;
        } catch (Throwable absentOrIncompatible) {
            return false;
        }
    }

    /** True only when the player's assignment is the DESTROYER rank. */
    public static boolean isGodOfDestruction(ServerPlayer player) {
        // Stricter than activeDestroyer: other non-NONE ranks give false here.
        try {
            return DestroyerRoleSavedData.get(player.m_284548_()).assignment(player.m_20148_()).rank()
                    == DestroyerRank.DESTROYER;
        } catch (Throwable absentOrIncompatible) {
            return false;
        }
    }

    /** The player's Destroyer rank; null if the addon is absent or incompatible, as NONE needs its classes. */
    public static DestroyerRank rank(ServerPlayer player) {
        try {
            return DestroyerRoleSavedData.get(player.m_284548_()).assignment(player.m_20148_()).rank();
        } catch (Throwable absentOrIncompatible) {
            return null;
        }
    }

    /** True for candidate, training or Supreme Kai players. */
    public static boolean activeKai(ServerPlayer player) {
        // Reads only Kai Path state, so no addon guard is needed.
        KaiRank rank = KaiService.profile(player).rank;
        return rank == KaiRank.CANDIDATE || rank == KaiRank.TRAINING || rank == KaiRank.SUPREME_KAI;
    }

    public static boolean blocksDestroyer(ServerPlayer player) {
        return DivinePathLock.blocks(player, DivinePathLock.Path.DESTROYER);
    }

    public static boolean rejectDestroyer(ServerPlayer player) {
        return DivinePathLock.reject(player, DivinePathLock.Path.DESTROYER);
    }
}
