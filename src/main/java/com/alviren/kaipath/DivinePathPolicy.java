/*
 * Pure rules for which active divine path blocks another, plus the rank tests that define "active"
 * for Kai and Destroyer.
 */
package com.alviren.kaipath;

import com.butterjaffa.noeabosses.DestroyerRank;

public final class DivinePathPolicy {
    public enum Path { GOD, ANGEL, KAI }

    private DivinePathPolicy() {
    }

    /**
     * The check order sets priority: KAI, then GOD, then ANGEL. A path never conflicts with
     * itself. For example, requesting ANGEL while holding both an active Kai and an active
     * Destroyer rank returns KAI.
     */
    public static Path conflict(
            Path requested,
            boolean exclusive,
            KaiRank kai,
            DestroyerRank god,
            boolean activeAngel) {
        if (!exclusive) return null;
        if (requested != Path.KAI && activeKai(kai)) return Path.KAI;
        if (requested != Path.GOD && activeGod(god)) return Path.GOD;
        if (requested != Path.ANGEL && activeAngel) return Path.ANGEL;
        return null;
    }

    /**
     * Only these three ranks are active, so NONE and DISQUALIFIED do not block other paths.
     */
    static boolean activeKai(KaiRank rank) {
        return rank == KaiRank.CANDIDATE
                || rank == KaiRank.TRAINING
                || rank == KaiRank.SUPREME_KAI;
    }

    /**
     * Null, the rank read without the addon, is not active and reads none of the addon's classes.
     */
    static boolean activeGod(DestroyerRank rank) {
        return rank != null && (rank == DestroyerRank.CANDIDATE
                || rank == DestroyerRank.APPRENTICE
                || rank == DestroyerRank.DESTROYER);
    }
}
