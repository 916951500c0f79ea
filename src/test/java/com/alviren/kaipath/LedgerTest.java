/*
 * Covers the Kai Ledger: who may open which universe's ledger, how a Supreme Kai files an appeal
 * against a Destroyer decree and what it costs, and how operators decide appeals. Decrees are
 * created through DestroyerDecrees.announce with a distinct planet id in each test. Appeals are
 * looked up in KaiLedgerData by the decree's planet and time. Host.rank returns the universe the
 * rank was given in, and tests use it to build the expected text.
 */
package com.alviren.kaipath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dmzultra.divine.DestroyerDecrees;
import com.dmzultra.divine.DestroyerLedger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** /kai ledger, the ledger screen, appeal submission, /kai appeals and /kai appeal accept|deny. */
class LedgerTest {
    private static DestroyerLedger.Decree decree(long planet, int universe, String world) {
        // Every decree is announced by the same god name with the same fixed last argument; only
        // planet, universe and world name vary.
        return DestroyerDecrees.announce(Host.HOST.server, planet, universe, world, "LedgerGod", 600_000L);
    }

    private static CompoundTag appeal(DestroyerLedger.Decree d) {
        // Yields null when no appeal is stored for that planet and time, which the refusal test
        // relies on.
        return KaiLedgerData.get(Host.HOST.server).appeal(d.planet(), d.at());
    }

    private static void submit(ServerPlayer kai, DestroyerLedger.Decree d) {
        // The client is switched to the Kai first so the packet is sent as that player.
        Host.HOST.switchTo(kai);
        KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SubmitKaiAppealPacket(d.planet(), d.at()));
    }

    @Test
    void ledgerOpensOnlyTheViewersOwnUniverse() {
        ServerPlayer plain = Host.join("LedgerPlain", false);
        assertTrue(Host.command(plain, "/kai ledger").contains("You are not on this path yet."));
        ServerPlayer kai = Host.join("LedgerViewer", false);
        int u = Host.rank(kai, "training");
        try {
            Host.command(kai, "/kai ledger");
            String screen = Host.screen();
            assertTrue(screen.startsWith("Screen KaiLedgerScreen") && screen.contains("Kai Ledger - Universe " + u), screen);
            // A ranked non-operator sees no button for the next universe, only Back.
            assertTrue(!screen.contains("[U >]") && screen.contains("[Back]"), screen);
            // The roster finds the Kai by their character key.
            Host.HOST.click("Kai Roster");
            assertTrue(Host.screen().contains("LedgerViewer\n  Kai in Training\n  Universe " + u + "\n  Online"), Host.screen());
            // Asks for the next universe, for u 7 that is 8 and for u 12 it wraps to 1; the
            // request is refused and the screen stays on the Kai's own universe.
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestKaiLedgerPacket(u % 12 + 1));
            assertTrue(Host.received(kai).contains("You are not on this path yet."));
            assertTrue(Host.screen().contains("Kai Ledger - Universe " + u));
        } finally {
            Host.none(kai);
        }
        // An unranked operator can open the ledger, starting at Universe 7, and step forward with
        // U >.
        ServerPlayer op = Host.join("LedgerOperator", true);
        Host.command(op, "/kai ledger");
        assertTrue(Host.screen().contains("Kai Ledger - Universe 7"));
        Host.HOST.click("U >");
        assertTrue(Host.screen().contains("Kai Ledger - Universe 8"), Host.screen());
    }

    @Test
    void supremeKaiAppealsThroughTheLedgerScreen() {
        ServerPlayer kai = Host.join("LedgerAppealer", false);
        int u = Host.rank(kai, "supreme_kai");
        try {
            DestroyerLedger.Decree d = decree(8_010_001L, u, "LedgerWorldA");
            Host.command(kai, "/kai ledger");
            Host.HOST.click("Appeals");
            // Pages forward up to 20 times until the decree's world shows in the appeal list.
            for (int i = 0; i < 20 && !Host.screen().contains("[LedgerWorldA]"); i++) Host.HOST.click(">");
            Host.HOST.click("LedgerWorldA");
            // The first click opens a confirmation screen, and the click on that screen actually
            // submits.
            Host.HOST.click("Submit appeal");
            assertTrue(Host.screen().startsWith("Screen AppealConfirm"), Host.screen());
            Host.HOST.click("Submit appeal");
            assertEquals("Pending", appeal(d).m_128461_("Status"));
            // A newly ranked Supreme Kai holds 2000 Creation Energy here, and one appeal costs 20.
            assertEquals(2000 - 20, KaiService.profile(kai).creationEnergy);
            assertTrue(Host.received(kai).contains("Your appeal has been recorded."));
            assertTrue(Host.screen().startsWith("Screen KaiLedgerScreen"), Host.screen());
        } finally {
            Host.none(kai);
        }
    }

    @Test
    void appealRefusalsCostNothing() {
        ServerPlayer kai = Host.join("LedgerRefused", false);
        int u = Host.rank(kai, "training");
        try {
            DestroyerLedger.Decree d = decree(8_010_002L, u, "LedgerWorldB");
            submit(kai, d);
            // A Kai in Training cannot appeal even a decree in their own universe.
            assertTrue(Host.received(kai).contains("Only the assigned Supreme Kai may appeal"));
            Host.none(kai);
            // The rank is cleared and given again as Supreme Kai, and the new decree uses the
            // universe Host.rank returns this time.
            u = Host.rank(kai, "supreme_kai");
            DestroyerLedger.Decree own = decree(8_010_003L, u, "LedgerWorldC");
            // 19 is one below the 20 needed, so the submission is refused and no appeal is stored.
            KaiService.profile(kai).creationEnergy = 19;
            submit(kai, own);
            assertTrue(Host.received(kai).contains("An appeal requires 20 Creation Energy."));
            assertNull(appeal(own));
            // With 40, the first submit costs 20 and the duplicate is refused without a charge,
            // leaving 20.
            KaiService.profile(kai).creationEnergy = 40;
            submit(kai, own);
            submit(kai, own);
            assertTrue(Host.received(kai).contains("An appeal has already been submitted for this decree."));
            assertEquals(20, KaiService.profile(kai).creationEnergy);
        } finally {
            Host.none(kai);
        }
    }

    @Test
    void operatorsAcceptOrDenyPendingAppeals() {
        ServerPlayer kai = Host.join("LedgerPetitioner", false);
        ServerPlayer judge = Host.join("LedgerJudge", true);
        ServerPlayer outsider = Host.join("LedgerOutsider", false);
        int u = Host.rank(kai, "supreme_kai");
        try {
            DestroyerLedger.Decree spared = decree(8_010_004L, u, "LedgerWorldD");
            DestroyerLedger.Decree doomed = decree(8_010_005L, u, "LedgerWorldE");
            submit(kai, spared);
            submit(kai, doomed);
            String pending = Host.command(judge, "/kai appeals");
            assertTrue(pending.contains("Kai appeal from LedgerPetitioner for LedgerWorldD (Universe " + u + ")."), pending);
            // The leading space lets the planet and time be appended to either command string.
            String line = " " + spared.planet() + " " + spared.at();
            // A non-operator gets the same reply as when no pending appeal exists.
            assertTrue(Host.command(outsider, "/kai appeal accept" + line).contains("No pending appeal you can decide was found."));
            assertTrue(Host.command(judge, "/kai appeal accept" + line).contains("Approved - pardoned: LedgerWorldD"));
            // Approval pardons the planet, so its live decree is gone; the denied decree below
            // stays live.
            assertNull(DestroyerLedger.get(Host.HOST.server).liveDecree(spared.planet()));
            assertTrue(Host.received(kai).contains("Your appeal for LedgerWorldD: Approved - pardoned"));
            Host.command(judge, "/kai appeal deny " + doomed.planet() + " " + doomed.at());
            assertEquals("Denied", appeal(doomed).m_128461_("Status"));
            assertNotNull(DestroyerLedger.get(Host.HOST.server).liveDecree(doomed.planet()));
            // An appeal already decided is no longer pending, so accepting it again is refused.
            assertTrue(Host.command(judge, "/kai appeal accept" + line).contains("No pending appeal you can decide was found."));
        } finally {
            Host.none(kai);
        }
    }
}
