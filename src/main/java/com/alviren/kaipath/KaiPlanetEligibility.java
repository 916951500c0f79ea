/*
 * Keeps a per-player Kai Path ban that starts when the player destroys a planet and lasts until a
 * character reset or a successful prestige. recordDestruction writes the ban and posts a
 * KaiPlanetDestructionEvent. banned is the read path: on its first call for a player it turns
 * older destroyer progress into a ban, and on every call it strips any active Kai office from a
 * banned player. Revoking an office demotes the profile through revokeState, cancels the player's
 * Kai services and re-syncs nameplates and uniform. Ban records live in KaiPlanetBanData, keyed by
 * m_20148_().
 */
package com.alviren.kaipath;

import com.butterjaffa.noeabosses.DestroyerProgressData;
import com.butterjaffa.noeabosses.DestroyerTrial;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;

/**
 * Bars a player who destroyed a planet in the current life from the Kai Path
 * and revokes any Kai office they hold.
 */
public final class KaiPlanetEligibility {

    public static final String BAN_REASON =
            "You destroyed a planet in this life and cannot enter the Kai Path. Complete a " +
            "character reset or a successful prestige to become eligible again.";

    private KaiPlanetEligibility() {
    }

    /**
     * Only body kinds 0, 2 and 3 count, and recordDestruction ignores any other value.
     */
    static boolean isPlanet(int bodyKind) {
        return bodyKind == 0
                || bodyKind == 2
                || bodyKind == 3;
    }

    /**
     * Older saves count as a planet destruction when the Judgment trial is
     * completed with a real trial planet. Test fixture records and saves
     * from a newer schema are ignored.
     */
    static boolean legacyErasureEvidence(DestroyerProgressData progress) {
        // All five checks must pass. For example, a completed Judgment trial with trialPlanetId 0
        // or -95 gives false, and so does any outcome equal to "test-fixture".
        return !progress.futureSchema()
                && progress.trialPlanetId() != 0L
                && progress.trialPlanetId() != -95L
                && !"test-fixture".equals(progress.trialPlanetOutcome())
                && DestroyerTrial.JUDGMENT.completed(progress.trialsMask());
    }

    public static boolean banned(ServerPlayer player) {
        KaiPlanetBanData data = KaiPlanetBanData.get(player.m_284548_());
        KaiPlanetBanData.Entry entry = data.entry(player.m_20148_());
        // The legacy migration runs once per entry. legacyChecked is set before the evidence test,
        // so a player without evidence is not re-read on later calls, and m_77762_ runs whether or
        // not a ban was recorded.
        if (!entry.legacyChecked) {
            DestroyerProgressData progress = DestroyerProgressData.get(player);
            entry.legacyChecked = true;
            if (legacyErasureEvidence(progress)) {
                data.record(player.m_20148_(), progress.trialPlanetId());
            }
            data.m_77762_();
        }
        // A banned player loses any active office on each call, which is how the login and tick
        // checks enforce the ban.
        if (entry.banned) {
            revokeOffice(player);
        }
        return entry.banned;
    }

    public static void recordDestruction(ServerPlayer player, long planetId, int bodyKind) {
        if (!isPlanet(bodyKind)) {
            return;
        }
        KaiPlanetBanData data = KaiPlanetBanData.get(player.m_284548_());
        // first is read before record, so it is true only when this destruction creates the ban.
        boolean first = !data.banned(player.m_20148_());
        // The rank is captured before revokeOffice, so the posted event carries the rank the
        // player held when the planet was destroyed.
        KaiRank previous = KaiService.profile(player).rank;
        data.record(player.m_20148_(), planetId);
        boolean removed = revokeOffice(player);
        // A player who is already banned and holds no office gets no message, but the event below
        // is still posted for every planet destroyed.
        if (first || removed) {
            KaiService.msg(player, removed
                    ? "Planet destruction has revoked your Kai position. You are barred from the Kai Path until a character reset or successful prestige."
                    : BAN_REASON);
        }
        MinecraftForge.EVENT_BUS.post(new KaiPlanetDestructionEvent(
                player, planetId, bodyKind, previous));
    }

    /**
     * Returns true only when the profile held an active Kai rank. A Supreme Kai has the divine
     * link removed first, while the profile still shows that rank.
     */
    private static boolean revokeOffice(ServerPlayer player) {
        KaiProfile profile = KaiService.profile(player);
        if (!DivinePathPolicy.activeKai(profile.rank)) {
            return false;
        }
        if (profile.rank == KaiRank.SUPREME_KAI) {
            DivineLinkService.onKaiRemoved(player);
        }
        revokeState(profile);
        KaiSavedData.get(player.m_284548_()).dirty();
        DMZTechniqueBridge.revokeKaiTechniques(player);
        CreationService.cancel(player);
        RestorationService.cancel(player);
        BalanceService.cancel(player);
        KaiNameplates.sync(player);
        KaiNetwork.syncSupremeUniform(player);
        return true;
    }

    /**
     * Demotes an active Kai to DISQUALIFIED and zeroes energy, bond, appointment time and every
     * duty counter. Inactive ranks are left untouched and return false.
     */
    static boolean revokeState(KaiProfile profile) {
        if (!DivinePathPolicy.activeKai(profile.rank)) {
            return false;
        }
        profile.rank = KaiRank.DISQUALIFIED;
        profile.creationEnergy = 0L;
        profile.divinePotentialActive = false;
        profile.supremeUniform = false;
        profile.divineBond = 0;
        profile.appointedAt = 0L;
        profile.dutyCycleStartGameTime = 0L;
        profile.dutyBalance = 0;
        profile.dutyRestoration = 0;
        profile.dutyCreation = 0;
        return true;
    }

    /** Called after a character reset has finished. */
    public static void characterReset(ServerPlayer player) {
        // Like prestigeSucceeded, this clears the planet-destruction ban for the new life.
        KaiPlanetBanData.get(player.m_284548_()).clearForNewLife(player.m_20148_());
        // Unlike prestigeSucceeded, this resets the Kai profile whether or not a ban existed.
        KaiService.reset(player);
    }

    /** Called after a successful prestige. */
    public static void prestigeSucceeded(ServerPlayer player) {
        KaiPlanetBanData data = KaiPlanetBanData.get(player.m_284548_());
        // The ban state is read before it is cleared, so the profile reset and the message happen
        // only for a player who was actually banned.
        boolean wasBanned = data.banned(player.m_20148_());
        data.clearForNewLife(player.m_20148_());
        if (wasBanned) {
            KaiService.reset(player);
            KaiService.msg(player, "Your successful prestige has cleared your planet-destruction Kai ban. Speak to a Kai mentor to begin again.");
        }
    }
}
