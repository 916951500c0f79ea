/*
 * Tests the ways a player enters and climbs the Kai path: Old Kai's offer screen, the Supreme Kai
 * mentor's dialogue, and the promotion and resignation buttons on the /kai status screen.
 * Preconditions are set directly. Buu Saga completion goes into quest data, and rank, pool and
 * trial counters are written into the live KaiProfile. Actions are network packets or screen
 * clicks. Refusal tests check the chat text and that the rank did not change. Config keys changed
 * by a test are set back in finally, and cleanUp clears any rank gained and removes the spawned
 * entity.
 */
package com.alviren.kaipath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dmzultra.multiverse.MultiverseService;
import com.dragonminez.common.quest.PlayerQuestData;
import com.dragonminez.common.stats.StatsProvider;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

/** Kai offer (Old Kai and the mentor dialogue) and promotions from the status screen. */
class KaiPathFlowTest {
    @Test
    void oldKaiOfferAcceptedMakesCandidate() {
        ServerPlayer p = Host.join("FlowOldKai", false);
        // Travelling to universe 3 first makes the offer name that office and sets the new
        // candidate's pool to universe_3.
        MultiverseService.travel(p, 3);
        completeBuu(p);
        Entity oldKai = Host.HOST.spawn("dragonminez:master_old_kai");
        try {
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestOldKaiPathPacket());
            String screen = Host.screen();
            assertTrue(screen.startsWith("Screen KaiOfferScreen"), screen);
            assertTrue(screen.contains("Candidate office: Universe 3"), screen);
            Host.HOST.click("Begin Kai Training");
            KaiProfile k = KaiService.profile(p);
            assertEquals(KaiRank.CANDIDATE, k.rank);
            assertEquals("universe_3", k.pool);
            // Accepting the offer also unlocks the Creation technique, not only the rank.
            assertTrue(StatsProvider.of(p).getTechniques().getUnlockedTechniques().containsKey(DMZTechniqueBridge.CREATION_ID));
        } finally {
            cleanUp(p, oldKai);
        }
    }

    @Test
    void oldKaiRefusesWithoutBuuSagaOrProximity() {
        ServerPlayer p = Host.join("FlowOldKaiNo", false);
        Entity oldKai = Host.HOST.spawn("dragonminez:master_old_kai");
        try {
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestOldKaiPathPacket());
            // First refusal: the Buu Saga is not done, so no offer screen opens.
            assertTrue(Host.received(p).contains("Complete the Buu Saga, then return to a Kai mentor."));
            assertFalse(Host.screen().contains("KaiOfferScreen"));
            completeBuu(p);
            // Once the saga is done, the player is moved 500 blocks along x so that only distance
            // from Old Kai stands in the way.
            p.m_7678_(p.m_20185_() + 500, p.m_20186_(), p.m_20189_(), 0, 0);
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestOldKaiPathPacket());
            // An accept packet sent without a usable offer is refused with its own message, and
            // the rank stays NONE.
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.AcceptKaiPathPacket(-1));
            String got = Host.received(p);
            assertTrue(got.contains("You must speak with Old Kai to access his offer."), got);
            assertTrue(got.contains("Return to Old Kai to accept his offer."), got);
            assertEquals(KaiRank.NONE, KaiService.profile(p).rank);
        } finally {
            cleanUp(p, oldKai);
        }
    }

    @Test
    void mentorRightClickDialogueBeginsAndTrains() {
        ServerPlayer p = Host.join("FlowMentor", false);
        completeBuu(p);
        // The mentor's universe decides the button label and the pool the candidate joins.
        KaiMentorEntity mentor = mentor(4);
        UltraCompatConfig cfg = UltraCompatConfig.get(p.m_284548_());
        try {
            mentor.interact(p, InteractionHand.MAIN_HAND);
            String screen = Host.screen();
            assertTrue(screen.startsWith("Screen KaiMentorScreen"), screen);
            Host.HOST.click("Become a Kai Candidate - Universe 4");
            assertEquals(KaiRank.CANDIDATE, KaiService.profile(p).rank);
            assertEquals("universe_4", KaiService.profile(p).pool);
            // Trials are required by default: the reopened dialogue's training button is inactive.
            assertTrue(Host.screen().contains("[Become a Kai in Training] (inactive)"), Host.screen());
            // Turning off the trial requirement lets the reopened dialogue offer training at once;
            // finally sets it back to 1.
            cfg.set("require_trials", 0, 0);
            mentor.interact(p, InteractionHand.MAIN_HAND);
            Host.HOST.click("Become a Kai in Training");
            assertEquals(KaiRank.TRAINING, KaiService.profile(p).rank);
        } finally {
            cfg.set("require_trials", 0, 1);
            cleanUp(p, mentor);
        }
    }

    @Test
    void mentorActionIsCheckedAgainstOfferAndSettings() {
        ServerPlayer p = Host.join("FlowMentorNo", false);
        KaiMentorEntity mentor = mentor(6);
        UltraCompatConfig cfg = UltraCompatConfig.get(p.m_284548_());
        try {
            mentor.interact(p, InteractionHand.MAIN_HAND);
            String screen = Host.screen();
            assertTrue(screen.contains("Complete the Buu Saga before beginning divine training."), screen);
            assertTrue(screen.contains("[Become a Kai Candidate - Universe 6] (inactive)"), screen);
            // A forged action is refused while the offer is disabled, and a wrong mentor UUID is turned away.
            send(mentor, KaiMentorDialogue.Action.BEGIN);
            // Same entity id but a fresh random UUID where send would put the mentor's own, so the
            // server finds no matching mentor.
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.KaiMentorActionPacket(mentor.m_19879_(), UUID.randomUUID(), KaiMentorDialogue.Action.BEGIN));
            assertTrue(Host.received(p).contains("Return to the Supreme Kai and speak to them again."));
            assertEquals(KaiRank.NONE, KaiService.profile(p).rank);
            // Candidacy and the Buu requirement are both turned off; the dialogue then reports the
            // promotion as disabled, and BEGIN is still refused.
            cfg.set("candidacy", 0, 0);
            cfg.set("require_buu", 0, 0);
            mentor.interact(p, InteractionHand.MAIN_HAND);
            assertTrue(Host.screen().contains("This promotion is disabled by the server's Ultra"), Host.screen());
            send(mentor, KaiMentorDialogue.Action.BEGIN);
            assertEquals(KaiRank.NONE, KaiService.profile(p).rank);
            // With REQUIRE_BUU off the mentor accepts a candidate who has not finished the Buu Saga.
            cfg.set("candidacy", 0, 1);
            // Only candidacy has been turned back on, so this BEGIN succeeds without the Buu Saga.
            send(mentor, KaiMentorDialogue.Action.BEGIN);
            assertEquals(KaiRank.CANDIDATE, KaiService.profile(p).rank);
            assertEquals("universe_6", KaiService.profile(p).pool);
        } finally {
            cfg.set("candidacy", 0, 1);
            cfg.set("require_buu", 0, 1);
            cleanUp(p, mentor);
        }
    }

    @Test
    void statusScreenPromotesAndResigns() {
        ServerPlayer p = Host.join("FlowPromote", false);
        KaiMentorEntity mentor = mentor(5);
        try {
            // The profile object is live: fields set here are what the server checks, and later
            // asserts read the same object.
            KaiProfile k = KaiService.profile(p);
            k.rank = KaiRank.CANDIDATE;
            k.pool = "universe_5";
            // These trial counts are enough for Complete Training to promote, as the next assert
            // shows.
            k.creationTrial = 25;
            k.restorationTrial = 3;
            k.balanceTrial = 1;
            Host.command(p, "/kai status");
            Host.HOST.click("Complete Training");
            assertEquals(KaiRank.TRAINING, k.rank);
            // Kai Kai is learned on becoming a Kai in Training, without logging in again.
            Host.HOST.cast(DMZTechniqueBridge.KAI_KAI_ID);
            assertTrue(Host.screen().startsWith("Screen KaiKaiScreen"), Host.screen());
            // The refusal text "Creation 0/3" shows three mastery trials per discipline; 7 is
            // binary 111, all three marked done.
            k.creationMasteryMask = 7;
            k.restorationMasteryMask = 7;
            k.balanceMasteryMask = 7;
            Host.command(p, "/kai status");
            Host.HOST.click("Seek Supreme Kai appointment");
            assertEquals(KaiRank.SUPREME_KAI, k.rank);
            assertTrue(Host.received(p).contains("You have been appointed Supreme Kai of Universe 5."));
            // The plain layout shows a Supreme Kai's duty cycle.
            UltraCompatConfig cfg = UltraCompatConfig.get(p.m_284548_());
            // Theme 0 selects the plain layout; the sync sends it to the client before the status
            // screen is opened, and it is restored before resigning.
            cfg.set("theme", 0, 0);
            KaiNetwork.syncUltraConfig(p);
            Host.HOST.command("/kai status");
            assertTrue(Host.screen().contains("Divine Duties Active"), Host.screen());
            cfg.set("theme", 0, 1);
            KaiNetwork.syncUltraConfig(p);
            Host.HOST.click("Resign Kai Path");
            // Resigning first opens a confirmation screen; only confirming clears the rank and
            // empties the pool.
            assertTrue(Host.screen().startsWith("Screen ResignConfirmScreen"), Host.screen());
            Host.HOST.click("Confirm Resignation");
            assertEquals(KaiRank.NONE, k.rank);
            assertEquals("", k.pool);
        } finally {
            cleanUp(p, mentor);
        }
    }

    @Test
    void promotionsNeedMentorTrialsAndMastery() {
        ServerPlayer p = Host.join("FlowPromoteNo", false);
        KaiMentorEntity mentor = mentor(5);
        try {
            KaiProfile k = KaiService.profile(p);
            k.rank = KaiRank.CANDIDATE;
            k.pool = "universe_5";
            // A candidate with no trial progress is refused training.
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestTrainingPromotionPacket());
            assertTrue(Host.received(p).contains("Complete Creation, Restoration, and Balance trials first."));
            k.rank = KaiRank.TRAINING;
            // Mastery is checked while the player is still near the mentor, so this refusal names
            // the missing Creation mastery.
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestSupremePromotionPacket());
            assertTrue(Host.received(p).contains("Complete your Kai Mastery trials before appointment: Creation 0/3"));
            assertEquals(KaiRank.TRAINING, k.rank);
            // Once masteries are complete, moving 500 blocks away leaves distance from the mentor
            // as the only reason for refusal.
            p.m_7678_(p.m_20185_() + 500, p.m_20186_(), p.m_20189_(), 0, 0);
            k.creationMasteryMask = 7;
            k.restorationMasteryMask = 7;
            k.balanceMasteryMask = 7;
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestSupremePromotionPacket());
            assertTrue(Host.received(p).contains("Return to a Kai mentor for your Supreme Kai appointment."));
            assertEquals(KaiRank.TRAINING, k.rank);
        } finally {
            cleanUp(p, mentor);
        }
    }

    private static void completeBuu(ServerPlayer p) {
        // Marks the Buu Saga quest done in the player's quest data, which the offer and mentor
        // checks read.
        StatsProvider.of(p).getPlayerQuestData().completeQuest(PlayerQuestData.sagaQuestKey("buu_saga", 35));
    }

    private static KaiMentorEntity mentor(int universe) {
        KaiMentorEntity mentor = (KaiMentorEntity) Host.HOST.spawn("kaipath:supreme_kai_mentor");
        mentor.setUniverse(universe);
        return mentor;
    }

    private static void send(KaiMentorEntity mentor, KaiMentorDialogue.Action action) {
        // Pairs the mentor's entity id with its own UUID, so the action passes the identity check
        // that a random UUID fails.
        KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.KaiMentorActionPacket(mentor.m_19879_(), mentor.m_20148_(), action));
    }

    /** Frees the office the test took and removes the entity it spawned, so other tests find neither. */
    private static void cleanUp(ServerPlayer p, Entity spawned) {
        // Resets only when a rank was gained, so refusal tests that end at NONE skip the reset.
        if (KaiService.profile(p).rank != KaiRank.NONE) KaiService.reset(p);
        spawned.m_146870_();
    }
}
