/*
 * Exposes a player's Kai path state as static read-only queries, so callers never touch the
 * profile directly. Most getters read one field of the profile from KaiService.profile(player);
 * the cap and trial-completion checks also pass the saved data fetched through the player.
 */
package com.alviren.kaipath;

import net.minecraft.server.level.ServerPlayer;

public final class KaiApi {
    private KaiApi() {}

    public static KaiRank getRank(ServerPlayer player) { return KaiService.profile(player).rank; }

    /**
     * NONE is the only rank treated as off the path, so a candidate already counts as on it.
     */
    public static boolean isOnKaiPath(ServerPlayer player) { return getRank(player) != KaiRank.NONE; }

    public static boolean isCandidate(ServerPlayer player) { return getRank(player) == KaiRank.CANDIDATE; }

    public static boolean isKaiInTraining(ServerPlayer player) { return getRank(player) == KaiRank.TRAINING; }

    public static boolean isSupremeKai(ServerPlayer player) { return getRank(player) == KaiRank.SUPREME_KAI; }

    public static long getCreationEnergy(ServerPlayer player) { return KaiService.profile(player).creationEnergy; }

    /**
     * The cap the mod enforces: the rank's configured cap, with the Glind affinity and shared fate applied.
     */
    public static long getCreationEnergyCap(ServerPlayer player) { return KaiConfig.effectiveCap(player, KaiSavedData.get(player.m_284548_()), getRank(player)); }

    public static int getCreationTrial(ServerPlayer player) { return KaiService.profile(player).creationTrial; }

    public static int getRestorationTrial(ServerPlayer player) { return KaiService.profile(player).restorationTrial; }

    public static int getBalanceTrial(ServerPlayer player) { return KaiService.profile(player).balanceTrial; }

    /**
     * Completion is judged by the profile together with the saved data, not by the three trial
     * counters alone.
     */
    public static boolean areCandidateTrialsComplete(ServerPlayer player) { return KaiService.profile(player).trialsComplete(KaiSavedData.get(player.m_284548_())); }

    public static boolean hasCompletedBuuSaga(ServerPlayer player) { return DMZProgression.hasCompletedBuuSaga(player); }

    /**
     * Prerequisites reduce to the Buu saga check alone, so this and hasCompletedBuuSaga always
     * agree.
     */
    public static boolean meetsKaiPrerequisites(ServerPlayer player) { return hasCompletedBuuSaga(player); }

    public static String getDivinePool(ServerPlayer player) { return KaiService.profile(player).pool; }
}
