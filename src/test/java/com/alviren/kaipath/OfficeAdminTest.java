/*
 * Runs the Kai office steps (begin, train, appoint), the Balance cooldown commands, the owner-only
 * Hakai Aura config, office diagnostics and /destroyeradmin through chat commands on the shared
 * Host server. buuVeteran builds an operator who has finished the Buu Saga and is placed in a
 * chosen universe. freeKaiUniverse picks a universe whose Kai offices are all empty, so the office
 * walk does not depend on players from other tests. Each test restores the profiles, saved
 * durations, config values or seats it changed in finally.
 */
package com.alviren.kaipath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dmzultra.divine.path.DestroyerPath;
import com.dmzultra.host.DestroyerHost;
import com.dmzultra.multiverse.MultiverseService;
import com.dragonminez.common.quest.PlayerQuestData;
import com.dragonminez.common.stats.StatsProvider;

import java.nio.file.Files;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Office steps, balance cooldown, hakai aura, office diagnostics, destroyer admin. */
class OfficeAdminTest {
    /**
     * Joins as an operator so the admin commands are allowed.
     */
    private static ServerPlayer buuVeteran(String name, int universe) {
        ServerPlayer p = Host.join(name, true);
        // Completes step 35 of the Buu Saga, which office begin checks for.
        StatsProvider.of(p).getPlayerQuestData().completeQuest(PlayerQuestData.sagaQuestKey("buu_saga", 35));
        MultiverseService.travel(p, universe);
        return p;
    }

    /** A universe whose Kai offices are all empty, so other tests' players cannot fill the seats. */
    private static int freeKaiUniverse(KaiSavedData d) {
        // Searches from universe 12 down to 1 and returns the first one where candidates, trainees
        // and Supreme Kai add up to zero.
        for (int u = 12; u >= 1; u--)
            if (d.candidateCount("universe_" + u) + d.trainingCount("universe_" + u) + d.supremeCount("universe_" + u) == 0) return u;
        // Thrown only when all twelve universes have someone in a Kai office.
        throw new IllegalStateException("no free Kai universe");
    }

    @Test
    void officeCommandsWalkBeginTrainAppoint() {
        int u = freeKaiUniverse(KaiSavedData.get(Host.HOST.server.m_129783_()));
        ServerPlayer p = buuVeteran("OfficeAdminWalk", u);
        KaiSavedData d = KaiSavedData.get(p.m_284548_());
        try {
            // Begin puts the player into the candidate office of the universe they stand in, which
            // is recorded as pool "universe_<u>".
            assertTrue(Host.command(p, "/kai admin office begin").contains("Kai Candidate office in Universe " + u));
            KaiProfile k = KaiService.profile(p);
            assertEquals(KaiRank.CANDIDATE, k.rank);
            assertEquals("universe_" + u, k.pool);
            // The shorter "/kai admin begin" is answered as well, and it refuses a player who is
            // already a candidate.
            assertTrue(Host.command(p, "/kai admin begin").contains("already on the Kai path"));

            // Training is refused while any trial is short, and the rank does not change.
            assertTrue(Host.command(p, "/kai admin office train").contains("Complete Creation, Restoration, and Balance trials first."));
            assertEquals(KaiRank.CANDIDATE, k.rank);
            // Each trial is set exactly to its requirement, so meeting a requirement with an equal
            // value is enough.
            k.creationTrial = d.candidateCreationReq();
            k.restorationTrial = d.candidateRestorationReq();
            k.balanceTrial = d.candidateBalanceReq();
            assertTrue(Host.command(p, "/kai admin train").contains("Kai in Training"));
            assertEquals(KaiRank.TRAINING, k.rank);

            assertTrue(Host.command(p, "/kai admin office appoint").contains("Complete your Kai Mastery trials"));
            assertEquals(KaiRank.TRAINING, k.rank);
            // 0xFF sets every bit in all three mastery masks, so every mastery trial counts as
            // done.
            k.creationMasteryMask = k.restorationMasteryMask = k.balanceMasteryMask = 0xFF;
            assertTrue(Host.command(p, "/kai admin appoint").contains("appointed Supreme Kai of Universe " + u));
            assertEquals(KaiRank.SUPREME_KAI, k.rank);
            // Appointment stamps a positive appointedAt time.
            assertTrue(k.appointedAt > 0);
        } finally {
            // Clears the profile so the universe's office is free again.
            KaiService.reset(p);
        }
    }

    @Test
    void officeBeginRefusals() {
        ServerPlayer noBuu = Host.join("OfficeAdminNoBuu", true);
        assertTrue(Host.command(noBuu, "/kai admin office begin").contains("complete the Buu Saga"));
        assertEquals(KaiRank.NONE, KaiService.profile(noBuu).rank);

        ServerPlayer revoked = buuVeteran("OfficeAdminRevoked", 10);
        // A disqualified player stays disqualified after the refused begin; the reset afterwards
        // frees the profile.
        KaiService.profile(revoked).rank = KaiRank.DISQUALIFIED;
        assertTrue(Host.command(revoked, "/kai admin office begin").contains("authority is revoked"));
        assertEquals(KaiRank.DISQUALIFIED, KaiService.profile(revoked).rank);
        KaiService.reset(revoked);
    }

    @Test
    void balanceCooldownSetCheckReset() {
        ServerPlayer op = Host.join("OfficeAdminCooldown", true);
        KaiSavedData d = KaiSavedData.get(op.m_284548_());
        long before = d.balanceCooldownMillis();
        try {
            // The unit is accepted in either case: 2H becomes 2 × 3,600,000 = 7,200,000 ms and is
            // echoed as "2h 0m".
            assertTrue(Host.command(op, "/kai admin balance cooldown set 2H").contains("set to 2h 0m"));
            assertEquals(7_200_000L, d.balanceCooldownMillis());
            assertTrue(Host.command(op, "/kai admin balance cooldown get").contains("Balance cooldown: 2h 0m"));

            // The last creation is put one hour back, so 1h of the 2h cooldown is left.
            KaiService.profile(op).lastBalanceCreationAt = System.currentTimeMillis() - 3_600_000L;
            assertTrue(Host.command(op, "/kai admin balance cooldown check OfficeAdminCooldown").contains("Balance cooldown 1h 0m"));
            // The reset clears the timestamp to 0, after which check reports the player ready.
            assertTrue(Host.command(op, "/kai admin balance cooldown reset OfficeAdminCooldown").contains("Reset Balance cooldown"));
            assertEquals(0L, KaiService.profile(op).lastBalanceCreationAt);
            assertTrue(Host.command(op, "/kai admin balance cooldown check OfficeAdminCooldown").contains("Balance ready"));

            // Refused in turn: the ms unit, a negative value, a number with no unit, and
            // 2562047788016h, which is past Long.MAX_VALUE / 3,600,000 ≈ 2562047788015.2 hours and
            // so cannot be held as milliseconds.
            for (String bad : new String[]{"10ms", "-5m", "45", "2562047788016h"}) {
                assertTrue(Host.command(op, "/kai admin balance cooldown set " + bad).contains("Invalid duration"), bad);
                // After each refusal the stored value is still 2h.
                assertEquals(7_200_000L, d.balanceCooldownMillis(), bad);
            }
            // 0 is accepted with no unit and turns the cooldown off.
            assertTrue(Host.command(op, "/kai admin balance cooldown set 0").contains("(disabled)"));
            assertEquals(0L, d.balanceCooldownMillis());
        } finally {
            // Puts back the cooldown that was saved on entry.
            d.setBalanceCooldownMillis(before);
        }
    }

    @Test
    void hakaiAuraIsOwnerOnlyAndSaved() throws Exception {
        int attack = HakaiAuraConfig.ATTACK.get(), defense = HakaiAuraConfig.DEFENSE.get();
        ServerPlayer op = Host.join("OfficeAdminAuraOp", true);
        ServerPlayer owner = Host.owner();
        try {
            String out = Host.command(owner, "/kai admin hakai-aura attack 250");
            // The reply shows the boost as a factor: 1 + 250/100 = 3.50x.
            assertTrue(out.contains("attack +250% (3.50x)"), out);
            assertEquals(250, HakaiAuraConfig.ATTACK.get());
            // The new value is written to the TOML file in the run directory straight away.
            assertTrue(Files.readString(Host.RUN.resolve("config/kaipath-hakai-aura.toml")).contains("attackBoostPercent = 250"));
            // 3101 is refused, so the defense value stays what it was before.
            Host.command(owner, "/kai admin hakai-aura defense 3101");
            assertEquals(defense, HakaiAuraConfig.DEFENSE.get());

            // An operator who is not the owner gets no status line, and their change is ignored.
            assertFalse(Host.command(op, "/kai admin hakai-aura").contains("Hakai Aura:"));
            Host.command(op, "/kai admin hakai-aura attack 5");
            assertEquals(250, HakaiAuraConfig.ATTACK.get());
        } finally {
            HakaiAuraConfig.ATTACK.set(attack);
            HakaiAuraConfig.DEFENSE.set(defense);
            // Saving the spec after restoring keeps the file matching the restored values.
            HakaiAuraConfig.SPEC.save();
        }
    }

    @Test
    void debugOfficeReportsCapturedTermEndSender() {
        ServerPlayer op = Host.join("OfficeAdminDebug", true);
        ServerPlayer kai = Host.join("OfficeAdminDebugKai", false);
        // A message that is not a term-end message is not recorded, so the report still says
        // nothing was captured.
        KaiOfficeDiagnostics.capture(kai, Component.m_237113_("Welcome back."));
        assertTrue(Host.command(op, "/kai admin debug office OfficeAdminDebugKai").contains("No term-end sender captured"));
        KaiOfficeDiagnostics.capture(kai, Component.m_237113_(
                "Your Supreme Kai term has ended with the linked God of Destruction term."));
        // The captured player is not notified of the capture.
        assertFalse(Host.received(kai).contains("Term-end sender captured"));
        String report = Host.command(op, "/kai admin debug office OfficeAdminDebugKai");
        assertTrue(report.contains("OfficeAdminDebugKai | rank=NONE"), report);
        assertTrue(report.contains("Last term-end message at"), report);
        // The report includes the stack of the caller that sent the message, so this test method's
        // own name appears in it.
        assertTrue(report.contains(OfficeAdminTest.class.getName() + ".debugOfficeReportsCapturedTermEndSender"), report);

        KaiOfficeDiagnostics.capture(op, Component.m_237113_(
                "Your Supreme Kai term has ended with the linked God of Destruction term."));
        // When the player being captured is an operator, they do receive the notice.
        assertTrue(Host.received(op).contains("Term-end sender captured"));
    }

    @Test
    void destroyerAdminAssignsSeatsWithoutDisplacing() {
        ServerPlayer op = Host.join("OfficeAdminDestroyerOp", true);
        ServerPlayer first = Host.join("OfficeAdminDestroyerA", false);
        ServerPlayer second = Host.join("OfficeAdminDestroyerB", false);
        int u = 12;
        while (DestroyerPath.INSTANCE.seatHolder(Host.HOST.server, u).isPresent()) u--;
        try {
            assertTrue(Host.command(op, "/destroyeradmin").contains("/destroyeradmin rank <player>"));
            assertTrue(Host.command(op, "/destroyeradmin rank OfficeAdminDestroyerA destroyer " + u).contains("Set OfficeAdminDestroyerA to destroyer in Universe " + u + "."));
            assertEquals(DestroyerHost.Rank.DESTROYER, DestroyerPath.INSTANCE.rank(first));
            assertEquals(u, DestroyerPath.INSTANCE.universeOf(first));

            // A seat that is already held is not taken over: B is refused, named the holder, and
            // keeps rank NONE.
            assertTrue(Host.command(op, "/destroyeradmin rank OfficeAdminDestroyerB destroyer " + u).contains("held by OfficeAdminDestroyerA"));
            assertEquals(DestroyerHost.Rank.NONE, DestroyerPath.INSTANCE.rank(second));
            // With the universe left out, A's current universe is used.
            assertTrue(Host.command(op, "/destroyeradmin rank OfficeAdminDestroyerA destroyer").contains("Universe " + u + "."));
            assertTrue(Host.command(op, "/destroyeradmin rank OfficeAdminDestroyerB god " + u).contains("Rank must be"));

            // Sent by A, who is not an operator, so the command has no effect and A stays
            // Destroyer.
            Host.command(first, "/destroyeradmin rank OfficeAdminDestroyerA none");
            assertEquals(DestroyerHost.Rank.DESTROYER, DestroyerPath.INSTANCE.rank(first));

            DestroyerPath.setEnabled(false);
            try {
                // While the path is disabled even an operator's removal is refused; the finally
                // block turns the path back on before the next step.
                assertTrue(Host.command(op, "/destroyeradmin rank OfficeAdminDestroyerA none").contains("Destroyer Path is disabled"));
            } finally {
                DestroyerPath.setEnabled(true);
            }
            assertTrue(Host.command(op, "/destroyeradmin rank OfficeAdminDestroyerA none").contains("Removed OfficeAdminDestroyerA"));
            assertEquals(DestroyerHost.Rank.NONE, DestroyerPath.INSTANCE.rank(first));
            // Removing A leaves the seat empty.
            assertTrue(DestroyerPath.INSTANCE.seatHolder(Host.HOST.server, u).isEmpty());
        } finally {
            // Universe 0 with rank NONE clears both players whatever state a failure left them in.
            DestroyerPath.assign(first, 0, DestroyerHost.Rank.NONE);
            DestroyerPath.assign(second, 0, DestroyerHost.Rank.NONE);
        }
    }
}
