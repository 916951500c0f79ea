/*
 * Drives Kai Kai travel end to end through the Host harness. Players join, get a rank from
 * Host.rank and are placed by coordinates. They then act either by chat command or by opening the
 * Kai Kai screen with a packet and clicking its buttons. Results are read from command replies,
 * the chat text in Host.received, the rendered screen string and exact positions. Every test
 * clears the traveller's rank with Host.none in finally, so later tests start unranked.
 */
package com.alviren.kaipath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** /kai kaikai, /kai accept, /kai decline and the Kai Kai screen. */
class KaiKaiTest {
    /** Moves the player in the overworld, away from everyone else's spawn. */
    private static void at(ServerPlayer p, double x, double y, double z) {
        p.m_8999_(Host.HOST.server.m_129783_(), x, y, z, 0, 0);
    }

    /**
     * The client side is switched to this player before sending, so the menu request is made for
     * and answered to that player; tests call this again before each group of clicks.
     */
    private static void openMenu(ServerPlayer p) {
        Host.HOST.switchTo(p);
        KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestKaiKaiMenuPacket());
    }

    /**
     * The 1e-6 tolerance means fractional targets such as 4000.5 must be reached exactly, not
     * rounded to a block.
     */
    private static void assertAt(ServerPlayer p, double x, double y, double z) {
        assertEquals(x, p.m_20185_(), 1e-6);
        assertEquals(y, p.m_20186_(), 1e-6);
        assertEquals(z, p.m_20189_(), 1e-6);
    }

    @Test
    void acceptedRequestBringsTheKaiToTheTarget() {
        ServerPlayer kai = Host.join("KaiKaiTraveller", false);
        ServerPlayer host = Host.join("KaiKaiHost", false);
        Host.rank(kai, "supreme_kai");
        try {
            at(kai, 3000, 70, 3000);
            at(host, -3000, 80, 500);
            assertTrue(Host.command(kai, "/kai kaikai KaiKaiHost").contains("Kai Kai request sent to KaiKaiHost."));
            assertTrue(Host.received(host).contains("The Supreme Kai KaiKaiTraveller would like to teleport to you."));
            assertTrue(Host.command(host, "/kai accept").contains("The Kai has arrived."));
            // The host stands at -3000, 80, 500, so the Kai lands one block further along x and z
            // at the host's height.
            assertAt(kai, -2999, 80, 501);
            assertTrue(Host.received(kai).contains("Kai Kai complete."));
        } finally {
            Host.none(kai);
        }
    }

    @Test
    void requestRefusalsAndDecline() {
        ServerPlayer kai = Host.join("KaiKaiTrainee", false);
        ServerPlayer far = Host.join("KaiKaiFar", false);
        // The refusal is checked before any rank is given, and only the ranked part runs inside
        // the try whose finally clears the rank.
        assertTrue(Host.command(kai, "/kai kaikai KaiKaiFar").contains("learned after becoming a Kai in Training"));
        Host.rank(kai, "training");
        try {
            // A player naming themselves is refused before range or dimension checks matter.
            assertTrue(Host.command(kai, "/kai kaikai KaiKaiTrainee").contains("You are already there."));
            at(kai, 0, 70, 7000);
            at(far, 0, 70, 17001);
            // The gap is 17001 - 7000 = 10001 blocks, one past the 10000 range the message gives
            // for a Kai in Training.
            assertTrue(Host.command(kai, "/kai kaikai KaiKaiFar").contains("beyond your Kai Kai range (10000 blocks)"));
            // Same x and z as the Kai, so only the dimension differs and range cannot be the
            // reason for refusal.
            far.m_8999_(Host.HOST.server.m_129880_(Level.NETHER), 0, 70, 7000, 0, 0);
            assertTrue(Host.command(kai, "/kai kaikai KaiKaiFar").contains("cannot travel between dimensions"));
            // Ten blocks away in the overworld, so only the server toggle below can block the
            // request.
            at(far, 0, 70, 7010);
            KaiSavedData data = KaiSavedData.get(far.m_284548_());
            // The previous value is kept and written back in the inner finally, so a failed assert
            // does not leave Kai Kai turned off for other tests.
            boolean enabled = data.kaiKaiPlayerEnabled();
            data.setConfig("kai_kai_player_enabled", 0);
            try {
                assertTrue(Host.command(kai, "/kai kaikai KaiKaiFar").contains("disabled by the server"));
            } finally {
                data.setConfig("kai_kai_player_enabled", enabled ? 1 : 0);
            }
            // With the toggle restored this request goes through; the target declines it, after
            // which nothing is left to accept and the Kai has not moved.
            Host.command(kai, "/kai kaikai KaiKaiFar");
            Host.command(far, "/kai decline");
            assertTrue(Host.received(kai).contains("KaiKaiFar declined your Kai Kai request."));
            assertTrue(Host.command(far, "/kai accept").contains("There is no active Kai Kai request."));
            assertAt(kai, 0, 70, 7000);
        } finally {
            Host.none(kai);
        }
    }

    @Test
    void screenSavesReturnsTeleportsToXyzAndRequestsAPlayer() {
        ServerPlayer kai = Host.join("KaiKaiScreener", false);
        ServerPlayer friend = Host.join("KaiKaiFriend", false);
        Host.rank(kai, "supreme_kai");
        try {
            at(kai, 4000.5, 70, 4000.5);
            openMenu(kai);
            assertTrue(Host.screen().startsWith("Screen KaiKaiScreen: Kai Kai"), Host.screen());
            // Saves the half-block position 4000.5, 70, 4000.5; teleporting to it later lands on
            // those exact fractions.
            Host.HOST.click("Save Current Location");
            at(kai, 4100, 70, 4100);
            openMenu(kai);
            Host.HOST.click("Teleport to Saved");
            assertAt(kai, 4000.5, 70, 4000.5);
            // The saved location belongs to its dimension: from the Nether, saved travel is refused.
            kai.m_8999_(Host.HOST.server.m_129880_(Level.NETHER), 4100, 70, 4100, 0, 0);
            openMenu(kai);
            Host.HOST.click("Teleport to Saved");
            assertTrue(Host.received(kai).contains("Kai Kai cannot travel between dimensions."));
            assertEquals(Level.NETHER, kai.m_9236_().m_46472_());
            assertAt(kai, 4100, 70, 4100);
            // Returns to the overworld spot before testing typed coordinates.
            at(kai, 4000.5, 70, 4000.5);
            openMenu(kai);
            // The coordinates go into the screen's text field numbered 1 as comma-separated x, y,
            // z.
            Host.HOST.type(1, "4200, 75, 4010");
            Host.HOST.click("Teleport to XYZ");
            assertAt(kai, 4200, 75, 4010);
            openMenu(kai);
            // After an XYZ teleport the reopened screen shows that button cooling down for 120
            // seconds.
            assertTrue(Host.screen().contains("[XYZ Cooldown: 120s] (inactive)"), Host.screen());
            // Each click on the Target button steps to another player; the loop stops when
            // KaiKaiFriend is shown, and the cap of 1000 clicks keeps it from running forever.
            for (int i = 0; i < 1000 && !Host.screen().contains("[Target: KaiKaiFriend]"); i++) Host.HOST.click("Target:");
            Host.HOST.click("Request Player Teleport");
            assertTrue(Host.received(friend).contains("The Supreme Kai KaiKaiScreener would like to teleport to you."));
        } finally {
            Host.none(kai);
        }
    }

    @Test
    void groupKaiKaiBringsNearbyPlayersAlong() {
        ServerPlayer kai = Host.join("KaiKaiLeader", false);
        ServerPlayer companion = Host.join("KaiKaiCompanion", false);
        Host.rank(kai, "supreme_kai");
        try {
            ServerLevel level = Host.HOST.server.m_129783_();
            // Lays an 11 by 11 stone floor at y 79 around the destination, so anyone brought along
            // can stand at y 80, as the last assert checks.
            for (int x = -6205; x <= -6195; x++)
                for (int z = 6195; z <= 6205; z++) level.m_7731_(new BlockPos(x, 79, z), Blocks.STONE.m_49966_(), 3);
            at(kai, -6000.5, 80, 6000.5);
            // The companion starts 2 blocks off in x and 1 in z from the leader, close enough to
            // count as nearby.
            at(companion, -6002.5, 80, 6001.5);
            openMenu(kai);
            // The button's label shows the mode is off, and clicking it turns group travel on
            // before the XYZ teleport.
            Host.HOST.click("Group Kai Kai: OFF");
            Host.HOST.type(1, "-6199.5, 80, 6200.5");
            Host.HOST.click("Teleport to XYZ");
            assertAt(kai, -6199.5, 80, 6200.5);
            // The failure message prints the companion's x and z, to show where it landed when it
            // is not close enough to the leader.
            assertTrue(companion.m_20280_(kai) <= 8.0, companion.m_20185_() + " " + companion.m_20189_());
            assertEquals(80, companion.m_20186_(), 1e-6);
        } finally {
            Host.none(kai);
        }
    }
}
