/*
 * Moves a player's Kai rank through its stages (none, Candidate, Training, Supreme Kai,
 * Disqualified) by rewriting the per-player profile held in KaiSavedData and marking that data
 * dirty after each change. Entry, promotion and appointment each pass a chain of guards before
 * writing anything: current rank, the divine path lock, saga or trial completion, and seat limits
 * per pool. Only then do they set the new rank, zero counters, refill energy, grant or revoke
 * techniques and log the event. Pools are strings of "universe_" plus a number, so substring(9)
 * recovers the number. tickSupremeDuty checks a Supreme Kai's duty counters against a wall-clock
 * cycle and disqualifies a holder who misses the quota.
 */
package com.alviren.kaipath;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public final class KaiService {
    private KaiService() {
    }

    /**
     * Every caller gets the profile from the same saved data, so changes to it are kept only once
     * that data is marked dirty.
     */
    public static KaiProfile profile(ServerPlayer p) {
        return KaiSavedData.get(p.m_284548_()).profile(p);
    }

    public static void begin(ServerPlayer p) {
        // The pool comes from the player's own universe, and the Buu Saga requirement always
        // applies on this route.
        begin(p, poolFor(p), true);
    }

    public static void begin(ServerPlayer p, KaiMentorEntity mentor) {
        // The pool is built from the mentor's universe, so a mentor of universe 3 seats the player
        // in "universe_3".
        begin(p, "universe_" + mentor.universe(), true);
    }

    /**
     * The mentor dialogue's forms: its offer has already matched the universe, and the Ultra
     * compatibility settings decide which requirements still apply.
     */
    public static void begin(ServerPlayer p, int universe) {
        begin(p, "universe_" + universe, UltraCompatConfig.get(p.m_284548_()).require(UltraCompatConfig.Setting.REQUIRE_BUU));
    }

    public static void train(ServerPlayer p, int universe) {
        // Promotion runs only when the stored pool equals this universe's pool, and otherwise does
        // nothing without a message; the compat setting decides whether the trials must be done.
        if (("universe_" + universe).equals(profile(p).pool)) train(p, UltraCompatConfig.get(p.m_284548_()).require(UltraCompatConfig.Setting.REQUIRE_TRIALS));
    }

    public static void appoint(ServerPlayer p, int universe) {
        // Uses the same pool match as train(p, universe); the compat setting decides whether
        // mastery must be complete.
        if (("universe_" + universe).equals(profile(p).pool)) appoint(p, UltraCompatConfig.get(p.m_284548_()).require(UltraCompatConfig.Setting.REQUIRE_MASTERY));
    }

    /**
     * Each guard returns early with at most a message and leaves the profile untouched; the
     * profile is rewritten only after all of them pass.
     */
    private static void begin(ServerPlayer p, String pool, boolean requireBuu) {
        KaiSavedData d = KaiSavedData.get(p.m_284548_());
        KaiProfile k = d.profile(p);
        if (k.rank == KaiRank.DISQUALIFIED) {
            msg(p, "Your Kai authority is revoked. An administrator must pardon you before you can rejoin the legitimate Kai path.");
            return;
        }
        if (k.rank != KaiRank.NONE && k.rank != KaiRank.DISQUALIFIED) {
            msg(p, "You are already on the Kai path.");
            return;
        }
        // A rejection ends the call here without any message from this method.
        if (DivinePathLock.reject(p, DivinePathLock.Path.KAI)) {
            return;
        }
        if (requireBuu && !DMZProgression.hasCompletedBuuSaga(p)) {
            msg(p, "You must complete the Buu Saga before a Kai mentor can begin your divine training.");
            return;
        }
        // The seat limit is looked up per pool from the compat config, with the saved-data maximum
        // passed along as input.
        int limit = UltraCompatConfig.get(p.m_284548_()).candidateLimit(pool, d.maxCandidates());
        if (d.candidateCount(pool) >= limit) {
            // Dropping the nine-character "universe_" prefix gives the number, e.g. "universe_7"
            // with 4 of 4 seats taken reads "Universe 7 ... (4/4)".
            msg(p, "All Kai Candidate positions in Universe " + pool.substring(9) + " are currently occupied ("
                    + d.candidateCount(pool) + "/" + limit + ").");
            return;
        }
        // Every trial, mastery, duty and bond counter is zeroed, so a player who re-enters after
        // leaving starts from nothing.
        k.rank = KaiRank.CANDIDATE;
        k.pool = pool;
        k.balanceTrial = 0;
        k.restorationTrial = 0;
        k.creationTrial = 0;
        k.balanceMasteryMask = 0;
        k.restorationMasteryMask = 0;
        k.creationMasteryMask = 0;
        k.restoredPlanetIds.clear();
        k.appointedAt = 0L;
        k.dutyCycleStartGameTime = 0L;
        k.dutyBalance = 0;
        k.dutyRestoration = 0;
        k.dutyCreation = 0;
        k.divineBond = 0;
        k.glindRegenRemainder = 0;
        // This runs after the rank is set to CANDIDATE because the cap depends on rank, so energy
        // starts full at the Candidate cap.
        k.creationEnergy = KaiConfig.effectiveCap(p, d, k.rank);
        DMZTechniqueBridge.grantCreation(p);
        DMZTechniqueBridge.grantRestoration(p);
        DMZTechniqueBridge.grantBalance(p);
        // The Kai Kai technique is granted only when the player already has a level in it.
        if (KaiKaiService.level(p) > 0) {
            DMZTechniqueBridge.grantKaiKai(p);
        }
        d.dirty();
        msg(p, "You have taken a Kai Candidate office in Universe " + pool.substring(9) + ". Complete the three sacred trials.");
        KaiLedgerService.officeEvent(p, "Joined the Kai Path as a Candidate.");
    }

    public static void train(ServerPlayer p) {
        train(p, true);
    }

    /**
     * Checks run in order: path lock, Candidate rank, trials when required, then the Training seat
     * limit in the player's own pool.
     */
    private static void train(ServerPlayer p, boolean requireTrials) {
        if (DivinePathLock.reject(p, DivinePathLock.Path.KAI)) {
            return;
        }
        KaiSavedData d = KaiSavedData.get(p.m_284548_());
        KaiProfile k = d.profile(p);
        if (k.rank != KaiRank.CANDIDATE) {
            msg(p, "Only a Kai Candidate can enter formal training.");
            return;
        }
        if (requireTrials && !k.trialsComplete(d)) {
            msg(p, "Complete Creation, Restoration, and Balance trials first.");
            return;
        }
        if (d.trainingCount(k.pool) >= UltraCompatConfig.get(p.m_284548_()).trainingLimit(k.pool)) {
            msg(p, "All Kai in Training positions are currently occupied.");
            return;
        }
        // The rank changes before the cap lookup, so energy refills to the Training cap, which the
        // message then reports.
        k.rank = KaiRank.TRAINING;
        k.glindRegenRemainder = 0;
        k.creationEnergy = KaiConfig.effectiveCap(p, d, k.rank);
        if (KaiKaiService.level(p) > 0) DMZTechniqueBridge.grantKaiKai(p);
        d.dirty();
        // Visible rank-up effect for the Candidate -> Training promotion.
        p.m_284548_().m_8767_(ParticleTypes.f_123810_,
                p.m_20185_(), p.m_20186_() + 1.0D, p.m_20189_(), 70, 1.4D, 1.8D, 1.4D, 0.08D);
        p.m_284548_().m_8767_(ParticleTypes.f_123748_,
                p.m_20185_(), p.m_20186_() + 1.0D, p.m_20189_(), 35, 1.2D, 1.2D, 1.2D, 0.05D);
        p.m_284548_().m_5594_(null, p.m_20183_(),
                SoundEvents.f_12275_,
                SoundSource.PLAYERS, 1.0F, 1.2F);
        msg(p, "Your candidacy has ended. Old Kai promotes you to a Kai in Training. Creation Energy capacity increased to " + k.creationEnergy + ".");
        KaiLedgerService.officeEvent(p, "Promoted to Kai in Training.");
    }

    public static void appoint(ServerPlayer p) {
        appoint(p, true);
    }

    private static void appoint(ServerPlayer p, boolean requireMastery) {
        if (DivinePathLock.reject(p, DivinePathLock.Path.KAI)) {
            return;
        }
        KaiSavedData d = KaiSavedData.get(p.m_284548_());
        KaiProfile k = d.profile(p);
        if (k.rank != KaiRank.TRAINING) {
            msg(p, "Only a Kai in Training can be appointed Supreme Kai.");
            return;
        }
        if (requireMastery && !k.masteryComplete(d)) {
            // Creation progress counts only the low three bits of its mask (mask 0b101 gives 2/3),
            // while the Restoration and Balance totals come from KaiPromotionProgress built from
            // the saved data.
            KaiPromotionProgress requirements = KaiPromotionProgress.from(d);
            msg(p, "Complete your Kai Mastery trials before appointment: Creation "
                    + Integer.bitCount(k.creationMasteryMask & 0b111) + "/3, Restoration "
                    + requirements.restorationDone(k.restorationMasteryMask) + "/" + requirements.restorationTotal()
                    + ", Balance " + requirements.balanceDone(k.balanceMasteryMask) + "/" + requirements.balanceTotal()
                    + ".");
            return;
        }
        // A server switch can block every mentor appointment even when all requirements are met.
        if (!d.oldKaiFirstSupreme()) {
            msg(p, "Kai mentor Supreme Kai appointments are disabled by the server.");
            return;
        }
        // The target pool is mapped from the current pool, and the player's universe pool is used
        // when that mapping returns null.
        String targetPool = DivineLinkService.universePool(k.pool);
        if (targetPool == null) {
            targetPool = poolFor(p);
        }
        // Each pool holds at most one Supreme Kai.
        if (d.supremeCount(targetPool) > 0) {
            msg(p, "Universe " + targetPool.substring(9) + " already has a Supreme Kai.");
            return;
        }
        k.rank = KaiRank.SUPREME_KAI;
        k.pool = targetPool;
        // A new Supreme Kai starts with no Divine Bond.
        k.divineBond = 0;
        // Wall-clock milliseconds start the first duty cycle that tickSupremeDuty measures.
        k.appointedAt = System.currentTimeMillis();
        k.dutyCycleStartGameTime = 0L;
        k.dutyBalance = 0;
        k.dutyRestoration = 0;
        k.dutyCreation = 0;
        k.glindRegenRemainder = 0;
        k.creationEnergy = KaiConfig.effectiveCap(p, d, k.rank);
        if (KaiKaiService.level(p) > 0) DMZTechniqueBridge.grantKaiKai(p);
        d.dirty();
        msg(p, "You have been appointed Supreme Kai of Universe " + k.pool.substring(9) + ".");
        KaiLedgerService.officeEvent(p, "Appointed Supreme Kai.");
    }

    public static void resign(ServerPlayer p) {
        KaiSavedData d = KaiSavedData.get(p.m_284548_());
        KaiProfile k = d.profile(p);
        // Disqualified players are refused too, so resigning cannot clear a disqualification.
        if (k.rank == KaiRank.NONE || k.rank == KaiRank.DISQUALIFIED) {
            msg(p, "You do not currently hold a Kai position.");
            return;
        }
        // The divine link is released only for a Supreme Kai, and before the rank is cleared.
        if (k.rank == KaiRank.SUPREME_KAI) {
            DivineLinkService.onKaiRemoved(p);
        }
        // Revoke Kai techniques when resigning.
        DMZTechniqueBridge.revokeKaiTechniques(p);
        k.rank = KaiRank.NONE;
        k.creationEnergy = 0L;
        k.selectedCreation = "minecraft:pig";
        k.balanceTrial = 0;
        k.restorationTrial = 0;
        k.creationTrial = 0;
        k.balanceMasteryMask = 0;
        k.restorationMasteryMask = 0;
        k.creationMasteryMask = 0;
        k.pool = "";
        k.appointedAt = 0L;
        k.dutyCycleStartGameTime = 0L;
        k.dutyBalance = 0;
        k.dutyRestoration = 0;
        k.dutyCreation = 0;
        k.divineBond = 0;
        d.dirty();
        // Sync nameplate after Kai rank change.
        KaiNameplates.sync(p);
        msg(p, "You have resigned from the Kai Path. Your position is now vacant.");
    }

    /**
     * Unlike resign, this runs for any rank, Disqualified included, and also clears corruption and
     * the restored planet list.
     */
    public static void reset(ServerPlayer p) {
        KaiSavedData d = KaiSavedData.get(p.m_284548_());
        KaiProfile k = d.profile(p);
        if (k.rank == KaiRank.SUPREME_KAI) {
            DivineLinkService.onKaiRemoved(p);
        }
        // Revoke Kai techniques on reset.
        DMZTechniqueBridge.revokeKaiTechniques(p);
        k.rank = KaiRank.NONE;
        CorruptKaiService.clear(p);
        k.creationEnergy = 0L;
        k.selectedCreation = "minecraft:pig";
        k.creationTrial = 0;
        k.restorationTrial = 0;
        k.balanceTrial = 0;
        k.creationMasteryMask = 0;
        k.restorationMasteryMask = 0;
        k.balanceMasteryMask = 0;
        k.restoredPlanetIds.clear();
        k.pool = "";
        k.appointedAt = 0L;
        k.dutyCycleStartGameTime = 0L;
        k.dutyBalance = 0;
        k.dutyRestoration = 0;
        k.dutyCreation = 0;
        d.dirty();
        // Sync nameplate after Kai progression resets.
        KaiNameplates.sync(p);
        msg(p, "Kai progression reset. Speak to Old Kai if you want to begin again.");
    }

    public static void recordSupremeDuty(ServerPlayer p, String duty) {
        KaiSavedData d = KaiSavedData.get(p.m_284548_());
        KaiProfile k = d.profile(p);
        if (k.rank != KaiRank.SUPREME_KAI || !d.supremeDutiesEnabled()) {
            return;
        }
        // Duty actions also award Divine Bond.
        DivineLinkService.awardKaiActionBond(p, duty);
        switch (duty) {
            // Each counter stops at its quota, so with a creation quota of 5 a sixth action leaves
            // dutyCreation at 5.
            case "creation" -> k.dutyCreation = Math.min(d.supremeDutyCreation(), k.dutyCreation + 1);
            case "restoration" -> k.dutyRestoration = Math.min(d.supremeDutyRestoration(), k.dutyRestoration + 1);
            case "balance" -> k.dutyBalance = Math.min(d.supremeDutyBalance(), k.dutyBalance + 1);
            default -> {
            }
        }
        d.dirty();
    }

    /**
     * All three counters must reach their quotas; a quota of 0 counts as met at once.
     */
    public static boolean supremeDutyComplete(KaiSavedData d, KaiProfile k) {
        return k.dutyCreation >= d.supremeDutyCreation()
                && k.dutyRestoration >= d.supremeDutyRestoration()
                && k.dutyBalance >= d.supremeDutyBalance();
    }

    public static void tickSupremeDuty(ServerPlayer p) {
        KaiSavedData d = KaiSavedData.get(p.m_284548_());
        KaiProfile k = d.profile(p);
        if (k.rank != KaiRank.SUPREME_KAI || !d.supremeDutiesEnabled()) {
            return;
        }
        long now = System.currentTimeMillis();
        // When no appointment time is stored, the clock starts now and no check runs on that tick.
        if (k.appointedAt <= 0L) {
            k.appointedAt = now;
            d.dirty();
            return;
        }
        // Hours below 1 count as 1; 24 hours gives 24 × 3,600,000 = 86,400,000 ms.
        long duration = Math.max(1L, d.supremeDutyHours()) * 60L * 60L * 1000L;
        if (now - k.appointedAt < duration) {
            return;
        }
        // Missing any quota at the end of a cycle disqualifies the holder and zeroes energy; the
        // other counters are left as they are.
        if (!supremeDutyComplete(d, k)) {
            k.rank = KaiRank.DISQUALIFIED;
            k.creationEnergy = 0L;
            d.dirty();
            // Revoke Kai techniques on disqualification.
            DMZTechniqueBridge.revokeKaiTechniques(p);
            DivineLinkService.onKaiRemoved(p);
            msg(p, "Divine Duty Failed. Your Supreme Kai authority has been revoked, and Old Kai will no longer accept you as a Kai Candidate.");
            return;
        }
        // The clock moves forward by whole cycles so missed time is not replayed: with a 1-hour
        // cycle and 2.5 hours elapsed, cycles is 2 and the new cycle is already half an hour old.
        long cycles = Math.max(1L, (now - k.appointedAt) / duration);
        k.appointedAt += cycles * duration;
        k.dutyBalance = 0;
        k.dutyRestoration = 0;
        k.dutyCreation = 0;
        d.dirty();
        msg(p, "A new Supreme Kai Divine Duty cycle has begun.");
    }

    public static void clearDisqualification(ServerPlayer p) {
        KaiSavedData d = KaiSavedData.get(p.m_284548_());
        KaiProfile k = d.profile(p);
        // Only a Disqualified player is affected; they return to NONE with corruption and duty
        // counters cleared, so begin will accept them again.
        if (k.rank != KaiRank.DISQUALIFIED) {
            return;
        }
        k.rank = KaiRank.NONE;
        CorruptKaiService.clear(p);
        k.dutyCycleStartGameTime = 0L;
        k.dutyBalance = 0;
        k.dutyRestoration = 0;
        k.dutyCreation = 0;
        d.dirty();
        // Sync nameplate after Kai disqualification is cleared.
        KaiNameplates.sync(p);
        msg(p, "Your Kai Path disqualification and corruption have been cleared by an administrator.");
    }

    public static void addEnergy(ServerPlayer p, long amount) {
        KaiSavedData d = KaiSavedData.get(p.m_284548_());
        KaiProfile k = d.profile(p);
        if (!k.rank.hasCreationEnergy()) {
            return;
        }
        // The result is clamped to 0 through the cap: with a cap of 100 and energy 90, adding 25
        // gives 100 and adding -120 gives 0.
        k.creationEnergy = Math.max(0L, Math.min(KaiConfig.effectiveCap(p, d, k.rank), k.creationEnergy + amount));
        d.dirty();
    }

    public static void trial(ServerPlayer p, String which) {
        KaiSavedData d = KaiSavedData.get(p.m_284548_());
        KaiProfile k = d.profile(p);
        if (k.rank != KaiRank.CANDIDATE) {
            return;
        }
        // A trial is marked done by setting its counter straight to the requirement, not by adding
        // to it; an unknown name changes nothing but still marks the data dirty.
        switch (which) {
            case "creation" -> k.creationTrial = d.candidateCreationReq();
            case "restoration" -> k.restorationTrial = d.candidateRestorationReq();
            case "balance" -> k.balanceTrial = d.candidateBalanceReq();
            default -> {
            }
        }
        d.dirty();
    }

    public static void resetForPrestige(ServerPlayer p) {
        // An active Destroyer path takes precedence; otherwise Kai progress is reset for any rank
        // other than NONE, Disqualified included.
        if (UltraDestroyerCompat.activeDestroyer(p)) {
            DivinePathResetService.resetDestroyer(p);
            msg(p, "Your Destroyer Path has been reset by prestige.");
        } else if (hasKaiPath(p)) {
            resetKaiProgress(p);
            msg(p, "Your Kai Path has been reset by prestige. Begin again with a Kai mentor when you meet the requirements.");
        }
    }

    public static void resetFromDende(ServerPlayer p) {
        if (UltraDestroyerCompat.activeDestroyer(p)) {
            DivinePathResetService.resetDestroyer(p);
            msg(p, "Your Destroyer Path was reset by Dende.");
        } else if (hasKaiPath(p)) {
            resetKaiProgress(p);
            msg(p, "Your Kai Path was reset by Dende. Speak to Old Kai if you want to begin again.");
        }
    }

    private static boolean hasKaiPath(ServerPlayer p) {
        KaiRank rank = profile(p).rank;
        return rank != KaiRank.NONE;
    }

    private static void resetKaiProgress(ServerPlayer p) {
        KaiSavedData data = KaiSavedData.get(p.m_284548_());
        // The link is released while the profile still shows SUPREME_KAI, and running creation,
        // restoration and balance work is cancelled before the profile is wiped; client-facing
        // state is resynced afterwards.
        if (data.profile(p).rank == KaiRank.SUPREME_KAI) {
            DivineLinkService.onKaiRemoved(p);
        }
        CreationService.cancel(DivineCharacters.key(p));
        RestorationService.cancel(DivineCharacters.key(p));
        BalanceService.cancel(p);
        KaiKaiService.reset(p.m_20148_());
        data.resetProfile(p);
        CorruptKaiService.sync(p);
        DMZTechniqueBridge.revokeKaiTechniques(p);
        KaiNameplates.sync(p);
        KaiNetwork.syncSupremeUniform(p);
    }

    public static boolean isNearOldKai(ServerPlayer p) {
        AABB area = p.m_20191_().m_82400_(12.0D);
        // Old Kai is matched by its fully qualified class name string, so no compile-time
        // reference to that class is needed.
        return !p.m_284548_().m_6443_(Entity.class, area,
                        e -> e.m_6084_() && e.getClass().getName().equals("com.dragonminez.common.init.entities.AllMastersEntity$MasterOldKai"))
                .isEmpty();
    }

    public static boolean isNearKaiMentor(ServerPlayer p) {
        // Either an Old Kai or any live KaiMentorEntity in the same area counts.
        return isNearOldKai(p)
                || !p.m_284548_().m_6443_(KaiMentorEntity.class, p.m_20191_().m_82400_(12.0D), Entity::m_6084_).isEmpty();
    }

    public static void openMentorDialogue(ServerPlayer p) {
        openMentorDialogue(p, null);
    }

    public static void openMentorDialogue(ServerPlayer p, KaiMentorEntity mentor) {
        KaiProfile k = profile(p);
        // Unranked players who finished the saga get the offer, with the mentor when one is given.
        if (k.rank == KaiRank.NONE && DMZProgression.hasCompletedBuuSaga(p)) {
            if (mentor == null) {
                KaiNetwork.openOffer(p);
            } else {
                KaiNetwork.openOffer(p, mentor);
            }
            return;
        }
        // Unranked players who have not finished the saga only get a message.
        if (k.rank == KaiRank.NONE) {
            msg(p, "Complete the Buu Saga, then return to a Kai mentor.");
            return;
        }
        // Every ranked player, including Supreme Kai and Disqualified, reaches the status screen;
        // only Training and Candidate get a message first.
        if (k.rank == KaiRank.TRAINING) {
            msg(p, "Your candidacy is complete. Continue your mastery trials as a Kai in Training.");
        } else if (k.rank == KaiRank.CANDIDATE) {
            if (k.trialsComplete(KaiSavedData.get(p.m_284548_()))) {
                msg(p, "Your candidate trials are complete. Choose Complete Training to advance.");
            } else {
                msg(p, "Your candidate trials are still in progress.");
            }
        }
        KaiNetwork.openStatus(p);
    }

    public static String poolFor(ServerPlayer p) {
        return UltraUniverseCompat.poolFor(p);
    }

    public static void status(ServerPlayer p) {
        KaiProfile k = profile(p);
        // Produces a line such as "Kai Rank: ... | Creation Energy: 40/100 | Trials C/R/B: 1/0/2".
        msg(p, "Kai Rank: " + k.rank.displayName()
                + " | Creation Energy: " + k.creationEnergy + "/" + KaiConfig.effectiveCap(p, KaiSavedData.get(p.m_284548_()), k.rank)
                + " | Trials C/R/B: " + k.creationTrial + "/" + k.restorationTrial + "/" + k.balanceTrial);
    }

    public static void msg(ServerPlayer p, String s) {
        KaiMessages.send(p, s);
    }
}
