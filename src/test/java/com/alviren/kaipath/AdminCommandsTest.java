/*
 * Drives the /kai admin command tree through Host, which joins named players with or without
 * operator rights and returns each command's output as text, then checks the resulting KaiProfile
 * and KaiSavedData state. Each test joins players under its own names. Tests that change shared
 * world data, such as the Creation blacklist or a universe's Supreme Kai seat, restore or reset it
 * in a finally block, so the next test starts from the same state even after a failed assertion.
 * The helpers read the saved data and the live mentor entities from the level that m_284548_
 * returns.
 */
package com.alviren.kaipath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.StreamSupport;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Admin help and summon, blacklist commands, player commands, energy, progression. */
class AdminCommandsTest {
    /**
     * The whole help line must appear, so this also pins the argument order and the universe range
     * 1-13 that the help text shows.
     */
    private static final String RANK_LINE = "/kai admin player rank <player> <rank> [universe 1-13]";

    @Test
    void nonOperatorIsRefusedTheAdminBranch() {
        // false as the second argument joins the player without operator rights.
        ServerPlayer plain = Host.join("AdmRefused", false);
        String out = Host.command(plain, "/kai admin player rank AdmRefused supreme_kai 3");
        // A refused command must neither print the admin heading nor change the rank, so the
        // output and the profile are both checked.
        assertFalse(out.contains("KaiPath Admin"), out);
        assertEquals(KaiRank.NONE, KaiService.profile(plain).rank);
    }

    @Test
    void adminHelpNamesTheRankCommand() {
        ServerPlayer op = Host.join("AdmHelp", true);
        // The bare branch and its help subcommand must both list the line.
        assertTrue(Host.command(op, "/kai admin").contains(RANK_LINE));
        assertTrue(Host.command(op, "/kai admin help").contains(RANK_LINE));
    }

    @Test
    void summonPlacesTheUniversesMentorAndRefusesBadPositions() {
        ServerPlayer op = Host.join("AdmSummon", true);
        // Summons universe 4's mentor at x 37, y 64, z -21; mentorsAt then looks for it at x 37
        // and z -21.
        String out = Host.command(op, "/kai admin summon 4 37 64 -21");
        assertTrue(out.contains("Summoned"), out);
        List<KaiMentorEntity> here = mentorsAt(op, 37.0, -21.0);
        assertEquals(1, here.size());
        assertEquals(4, here.get(0).universe());

        // Counts the mentors before the two bad summons, so the last assertion shows that neither
        // added one.
        int before = mentors(op).size();
        // z 40000000 is not a loaded position, and the command says so instead of summoning.
        assertTrue(Host.command(op, "/kai admin summon 3 37 64 40000000").contains("Choose a loaded position"));
        // Universe 13 is not given a mentor here; the test only checks that no success message
        // appears.
        assertFalse(Host.command(op, "/kai admin summon 13 37 64 -21").contains("Summoned"));
        assertEquals(before, mentors(op).size());
    }

    @Test
    void rankCommandSetsTheOfficeAndRefusesInvalidRequests() {
        ServerPlayer op = Host.join("AdmRankOp", true);
        ServerPlayer a = Host.join("AdmRankA", false);
        ServerPlayer b = Host.join("AdmRankB", false);
        // Setting candidate in universe 9 also sets the pool to "universe_9" and fills Creation
        // Energy to the effective cap for that player and rank.
        assertTrue(Host.command(op, "/kai admin player rank AdmRankA candidate 9").contains("Set AdmRankA to"));
        KaiProfile k = KaiService.profile(a);
        assertEquals(KaiRank.CANDIDATE, k.rank);
        assertEquals("universe_9", k.pool);
        assertEquals(KaiConfig.effectiveCap(a, data(a), KaiRank.CANDIDATE), k.creationEnergy);

        // A holds universe 11's Supreme Kai seat only inside this block; the finally block resets
        // A so the seat is free for later tests even if an assertion fails.
        try {
            Host.command(op, "/kai admin balance rank AdmRankA supreme_kai 11");
            assertEquals(KaiRank.SUPREME_KAI, k.rank);
            // A second player cannot take a seat that is already held.
            assertTrue(Host.command(op, "/kai admin player rank AdmRankB supreme_kai 11").contains("already occupied"));
        } finally {
            KaiService.reset(a);
        }
        // Each invalid request gets its own message: supreme_kai in universe 13, a universe given
        // with none or with corrupt_kai, and an unknown rank name.
        assertTrue(Host.command(op, "/kai admin player rank AdmRankB supreme_kai 13").contains("Universe 13 can only"));
        assertTrue(Host.command(op, "/kai admin player rank AdmRankB none 3").contains("A universe can only"));
        assertTrue(Host.command(op, "/kai admin player rank AdmRankB corrupt_kai 3").contains("corrupt_kai status"));
        assertTrue(Host.command(op, "/kai admin player rank AdmRankB wizard").contains("Rank must be"));
        // After all those refusals B's rank is still NONE.
        assertEquals(KaiRank.NONE, KaiService.profile(b).rank);

        // training in universe 13 is accepted, unlike supreme_kai there.
        Host.command(op, "/kai admin player rank AdmRankOp training 13");
        assertEquals("universe_13", KaiService.profile(op).pool);
        // corrupt_kai without a universe stores DISQUALIFIED as the rank and marks the corruption
        // as earned.
        Host.command(op, "/kai admin player rank AdmRankB corrupt_kai");
        assertEquals(KaiRank.DISQUALIFIED, KaiService.profile(b).rank);
        assertTrue(KaiService.profile(b).corruption.earned);
    }

    @Test
    void pardonAndDisqualificationClearLiftOnlyADisqualification() {
        ServerPlayer op = Host.join("AdmPardonOp", true);
        ServerPlayer p = Host.join("AdmPardon", false);
        // pardon lifts a disqualification back to NONE.
        Host.command(op, "/kai admin player rank AdmPardon disqualified");
        Host.command(op, "/kai admin player pardon AdmPardon");
        assertEquals(KaiRank.NONE, KaiService.profile(p).rank);

        // disqualification clear lifts the rank that corrupt_kai sets and also clears the earned
        // corruption.
        Host.command(op, "/kai admin player rank AdmPardon corrupt_kai");
        Host.command(op, "/kai admin disqualification clear AdmPardon");
        assertEquals(KaiRank.NONE, KaiService.profile(p).rank);
        assertFalse(KaiService.profile(p).corruption.earned);

        // pardon on a candidate leaves the rank as it is, since it acts only on a
        // disqualification.
        Host.command(op, "/kai admin player rank AdmPardon candidate 9");
        Host.command(op, "/kai admin player pardon AdmPardon");
        assertEquals(KaiRank.CANDIDATE, KaiService.profile(p).rank);
    }

    @Test
    void resetWipesTheProgressOfTargetOrIssuer() {
        ServerPlayer op = Host.join("AdmResetOp", true);
        ServerPlayer p = Host.join("AdmReset", false);
        Host.command(op, "/kai admin player rank AdmReset candidate 9");
        // Sets a trial counter by hand so the reset has progress to wipe.
        KaiService.profile(p).creationTrial = 4;
        Host.command(op, "/kai admin player reset AdmReset");
        KaiProfile k = KaiService.profile(p);
        assertEquals(KaiRank.NONE, k.rank);
        assertEquals(0, k.creationTrial);
        assertEquals(0L, k.creationEnergy);
        // The target, not only the issuer, is told about the reset.
        assertTrue(Host.received(p).contains("Kai progression reset"));

        Host.command(op, "/kai admin player rank AdmResetOp training 9");
        // With no player name, reset applies to the issuer.
        Host.command(op, "/kai admin reset");
        assertEquals(KaiRank.NONE, KaiService.profile(op).rank);
    }

    @Test
    void energyCommandsStayWithinTheRankCap() {
        ServerPlayer op = Host.join("AdmEnergyOp", true);
        ServerPlayer p = Host.join("AdmEnergy", false);
        // A player without a Kai rank has no energy pool to refill.
        assertTrue(Host.command(op, "/kai admin energy refill AdmEnergy").contains("not on a Kai rank"));
        Host.command(op, "/kai admin player rank AdmEnergy candidate 9");
        KaiProfile k = KaiService.profile(p);
        // The cap the energy commands must respect, computed the same way the rank command filled
        // the pool.
        long cap = KaiConfig.effectiveCap(p, data(p), KaiRank.CANDIDATE);

        // Setting cap + 500 is clamped down to cap.
        Host.command(op, "/kai admin energy set AdmEnergy " + (cap + 500));
        assertEquals(cap, k.creationEnergy);
        // Subtracting cap + 500 from a full pool would go below zero, so the result is clamped at
        // 0.
        Host.command(op, "/kai admin energy add AdmEnergy -" + (cap + 500));
        assertEquals(0L, k.creationEnergy);
        // From 0, adding 7 gives 7, shown as "7 / cap".
        Host.command(op, "/kai admin energy add AdmEnergy 7");
        assertTrue(Host.command(op, "/kai admin energy get AdmEnergy").contains("Creation Energy 7 / " + cap));
        Host.command(op, "/kai admin energy refill AdmEnergy");
        assertEquals(cap, k.creationEnergy);
        // A negative set is rejected and the full pool stays as it was.
        assertFalse(Host.command(op, "/kai admin energy set AdmEnergy -5").contains("Set AdmEnergy"));
        assertEquals(cap, k.creationEnergy);
    }

    @Test
    void progressionCommandsResetOnlyTheirOwnCounters() {
        ServerPlayer op = Host.join("AdmProgOp", true);
        ServerPlayer p = Host.join("AdmProg", false);
        KaiProfile k = KaiService.profile(p);
        // Distinct values per counter, so the effect of each reset can be told apart: creation
        // trial 3, balance trial 1, creation mastery mask 5.
        k.creationTrial = 3; k.balanceTrial = 1; k.creationMasteryMask = 5;
        String info = Host.command(op, "/kai admin progression info AdmProg") + Host.command(op, "/kai admin trials status AdmProg")
                + Host.command(op, "/kai admin mastery status AdmProg");
        // The candidate trial text with creation trial 3 must occur three times across the three
        // outputs.
        assertEquals(3, info.split("Candidate C/R/B 3/").length - 1, info);
        assertTrue(info.contains("Mastery masks 5/0/0"), info);

        // trials reset zeroes both trial counters but leaves the mastery mask at 5.
        Host.command(op, "/kai admin trials reset AdmProg");
        assertEquals(0, k.creationTrial + k.balanceTrial);
        assertEquals(5, k.creationMasteryMask);
        Host.command(op, "/kai admin mastery reset AdmProg");
        assertEquals(0, k.creationMasteryMask);

        // The progression-prefixed forms behave alike: trials reset leaves the restoration mask at
        // 3, and mastery reset then clears it.
        k.creationTrial = 2; k.restorationMasteryMask = 3;
        Host.command(op, "/kai admin progression trials reset AdmProg");
        assertEquals(0, k.creationTrial);
        assertEquals(3, k.restorationMasteryMask);
        Host.command(op, "/kai admin progression mastery reset AdmProg");
        assertEquals(0, k.restorationMasteryMask);
    }

    @Test
    void blacklistCommandsEditTheSavedList() {
        ServerPlayer op = Host.join("AdmBlacklist", true);
        KaiSavedData d = data(op);
        // Copies the list before editing so the finally block can put it back exactly.
        Set<String> before = Set.copyOf(d.creationBlacklist());
        try {
            // Starts with cow unlisted, whatever earlier runs left.
            d.unblacklistCreation("minecraft:cow");
            // A bare "cow" is resolved to minecraft:cow.
            assertTrue(Host.command(op, "/kai admin blacklist add cow").contains("Blacklisted from Creation: minecraft:cow"));
            assertTrue(d.isCreationBlacklisted("minecraft:cow"));
            assertTrue(Host.command(op, "/kai admin blacklist add cow").contains("Already blacklisted"));
            // An id with no registered entity is refused and not stored.
            assertTrue(Host.command(op, "/kai admin blacklist add nothing_here").contains("Unknown entity"));
            assertFalse(d.isCreationBlacklisted("minecraft:nothing_here"));
            assertTrue(Host.command(op, "/kai admin blacklist list").contains("minecraft:cow"));

            // A namespaced id, as the suggestions offer it, parses too.
            Host.command(op, "/kai admin blacklist remove minecraft:cow");
            assertFalse(d.isCreationBlacklisted("minecraft:cow"));
            // Removing an id that is not listed reports so.
            assertTrue(Host.command(op, "/kai admin blacklist remove cow").contains("Not blacklisted"));

            // Adds pig directly so clear has something to remove.
            d.blacklistCreation("minecraft:pig");
            Host.command(op, "/kai admin blacklist clear");
            assertTrue(d.creationBlacklist().isEmpty());
            assertTrue(Host.command(op, "/kai admin blacklist list").contains("Creation blacklist is empty."));
        } finally {
            // Clears first, then re-adds each id copied at the start.
            d.clearCreationBlacklist();
            before.forEach(d::blacklistCreation);
        }
    }

    /**
     * Kai saved data of the level that m_284548_ returns for the player.
     */
    private static KaiSavedData data(ServerPlayer p) {
        return KaiSavedData.get(p.m_284548_());
    }

    private static List<KaiMentorEntity> mentors(ServerPlayer p) {
        // Every KaiMentorEntity of that level that is not removed, so a mentor that is already
        // gone does not count.
        return StreamSupport.stream(p.m_284548_().m_8583_().spliterator(), false)
                .filter(e -> e instanceof KaiMentorEntity && !e.isRemoved()).map(e -> (KaiMentorEntity) e).toList();
    }

    private static List<KaiMentorEntity> mentorsAt(ServerPlayer p, double x, double z) {
        // Mentors whose m_20185_ and m_20189_ are each less than 1 away from x and z.
        return mentors(p).stream().filter(m -> Math.abs(m.m_20185_() - x) < 1 && Math.abs(m.m_20189_() - z) < 1).toList();
    }
}
