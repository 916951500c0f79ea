/*
 * Checks what happens on login, logout and each tick for Kai players. Login is simulated by
 * posting Forge's PlayerLoggedInEvent, client logout by posting
 * ClientPlayerNetworkEvent.LoggingOut, and time by Host.HOST.tick. Results are read from the
 * unlocked DragonMineZ techniques, the scoreboard team prefix, the client state classes and the
 * live KaiProfile. KaiSavedData supplies the caps, rates and intervals that expected values are
 * computed from. Settings changed for a test are put back in finally.
 */
package com.alviren.kaipath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dmzultra.slots.api.Slots;
import com.dragonminez.common.stats.StatsProvider;

import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

/** Login and logout sync, player tick. */
class LoginAndTickTest {
    private static void login(ServerPlayer p) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
    }

    private static Set<String> techniques(ServerPlayer p) {
        return StatsProvider.of(p).getTechniques().getUnlockedTechniques().keySet();
    }

    private static String prefix(ServerPlayer p) {
        // Returns null when the player is in no team, which the disqualified test reads as no rank
        // nameplate.
        PlayerTeam team = p.m_36329_().m_83500_(p.m_6302_());
        return team == null ? null : team.getPlayerPrefix().getString();
    }

    private static KaiSavedData data(ServerPlayer p) {
        return KaiSavedData.get(p.m_284548_());
    }

    @Test
    void loginRegrantsKaiTechniquesShowsRankNameplateAndSyncsUltraSettings() {
        ServerPlayer p = Host.join("LoginTickRegrant", false);
        KaiService.profile(p).rank = KaiRank.TRAINING;
        UltraCompatConfig config = UltraCompatConfig.get(p.m_284548_());
        // Theme is turned off before login, so the login sync sends a value different from the
        // client's default.
        config.set("theme", 0, 0);
        try {
            login(p);
            assertTrue(techniques(p).containsAll(List.of(DMZTechniqueBridge.CREATION_ID,
                    DMZTechniqueBridge.RESTORATION_ID, DMZTechniqueBridge.BALANCE_ID, DMZTechniqueBridge.KAI_KAI_ID)));
            assertEquals("[Kai in Training] ", prefix(p));
            // The client reports theme as false after login, and true again after the logout
            // below.
            assertFalse(ClientUltraCompatState.theme());
            // Logging out drops the server's settings, so they don't carry over to the next server.
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            assertTrue(ClientUltraCompatState.theme());
        } finally {
            config.set("theme", 0, 1);
            // Logging in again after restoring theme sends the restored value to the client.
            login(p);
        }
    }

    @Test
    void loginOfDisqualifiedStripsEnergyAndSyncsCorruptFlagUntilLogout() {
        ServerPlayer corrupt = Host.join("LoginTickCorrupt", false);
        KaiProfile k = KaiService.profile(corrupt);
        k.rank = KaiRank.DISQUALIFIED;
        k.corruption.earned = true;
        k.creationEnergy = 50;
        // The technique is granted first so the test can see login take it away.
        DMZTechniqueBridge.grantCreation(corrupt);
        login(corrupt);
        // A disqualified player's login zeroes the energy, removes Creation and shows no prefix,
        // but marks the player corrupt on the client.
        assertEquals(0, k.creationEnergy);
        assertFalse(techniques(corrupt).contains(DMZTechniqueBridge.CREATION_ID));
        assertNull(prefix(corrupt));
        assertTrue(ClientCorruptKaiState.active(corrupt.m_20148_()));

        // A client logging out forgets every flag; a joining client learns the flags of those online.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertFalse(ClientCorruptKaiState.active(corrupt.m_20148_()));
        // A newly logged-in player's client learns the flag of the corrupt player who is still
        // online.
        ServerPlayer watcher = Host.join("LoginTickWatcher", false);
        login(watcher);
        assertTrue(ClientCorruptKaiState.active(corrupt.m_20148_()));

        // The corrupt player's logout tells every client the flag is gone.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(corrupt));
        // The player is also taken out of the server's player list after the logout event.
        Host.HOST.server.m_6846_().remove(corrupt);
        assertFalse(ClientCorruptKaiState.active(corrupt.m_20148_()));
    }

    @Test
    void playerTickCutsEnergyToCapAndRegeneratesEachInterval() {
        ServerPlayer p = Host.join("LoginTickRegen", false);
        KaiProfile k = KaiService.profile(p);
        k.rank = KaiRank.CANDIDATE;
        // 5000 is above the candidate cap, and one second of ticks brings it down to exactly the
        // cap.
        k.creationEnergy = 5_000;
        Host.HOST.tick(20);
        assertEquals(data(p).candidateEnergyCap(), k.creationEnergy);

        int interval = data(p).regenIntervalSeconds();
        // A one-second interval makes the next 20 ticks add exactly one regeneration step to the
        // 10 energy.
        data(p).setConfig("regen_interval", 1);
        try {
            k.creationEnergy = 10;
            Host.HOST.tick(20);
            assertEquals(10 + data(p).candidateRegen(), k.creationEnergy);
        } finally {
            data(p).setConfig("regen_interval", interval);
        }
    }

    @Test
    void divinePotentialDrainsEachSecondAndEndsWhenEnergyRunsOutOrRankNoLongerQualifies() {
        ServerPlayer p = Host.join("LoginTickPotential", false);
        KaiProfile k = KaiService.profile(p);
        k.rank = KaiRank.SUPREME_KAI;
        // Turns off the pu requirement so Divine Potential can stay active for this player;
        // finally sets it back to 1.
        data(p).setConfig("divine_potential_requires_pu", 0);
        try {
            k.divinePotentialActive = true;
            // With drain plus 5, one second leaves 5 and keeps the effect on; the next second
            // drains more than is left, so energy stops at 0 and the effect ends.
            k.creationEnergy = data(p).divinePotentialDrainPerSecond() + 5;
            Host.HOST.tick(20);
            assertEquals(5, k.creationEnergy);
            assertTrue(k.divinePotentialActive);
            Host.HOST.tick(20);
            assertEquals(0, k.creationEnergy);
            assertFalse(k.divinePotentialActive);
            assertTrue(Host.received(p).contains("Divine Potential ended: Creation Energy depleted."));

            // A candidate does not qualify, so the effect ends even with 50 energy in hand.
            k.rank = KaiRank.CANDIDATE;
            k.creationEnergy = 50;
            k.divinePotentialActive = true;
            Host.HOST.tick(20);
            assertFalse(k.divinePotentialActive);
        } finally {
            data(p).setConfig("divine_potential_requires_pu", 1);
        }
    }

    @Test
    void supremeDutyCycleRenewsWhenDoneAndDisqualifiesWhenMissed() {
        ServerPlayer dutiful = Host.join("LoginTickDutiful", false);
        ServerPlayer idle = Host.join("LoginTickIdle", false);
        // Converts the cycle length from hours to milliseconds; for 24 hours that is 86,400,000.
        long hours = data(dutiful).supremeDutyHours() * 3_600_000L;
        KaiProfile done = KaiService.profile(dutiful);
        done.rank = KaiRank.SUPREME_KAI;
        // Appointed one second past a full cycle, so a single tick reaches the duty check.
        done.appointedAt = System.currentTimeMillis() - hours - 1_000L;
        // This Kai meets each duty quota; the renewal resets the counters to 0. The idle Kai never
        // sets them and is disqualified.
        done.dutyCreation = data(dutiful).supremeDutyCreation();
        done.dutyRestoration = data(dutiful).supremeDutyRestoration();
        done.dutyBalance = data(dutiful).supremeDutyBalance();
        KaiProfile missed = KaiService.profile(idle);
        missed.rank = KaiRank.SUPREME_KAI;
        missed.appointedAt = System.currentTimeMillis() - hours - 1_000L;
        Host.HOST.tick(1);
        assertEquals(KaiRank.SUPREME_KAI, done.rank);
        assertEquals(0, done.dutyCreation);
        assertTrue(Host.received(dutiful).contains("A new Supreme Kai Divine Duty cycle has begun."));
        assertEquals(KaiRank.DISQUALIFIED, missed.rank);
        assertTrue(Host.received(idle).contains("Divine Duty Failed."));
    }

    @Test
    void characterSwitchIsNoticedOnTheNextSecond() {
        ServerPlayer p = Host.join("LoginTickSwitch", false);
        Host.HOST.tick(20);
        // Without a switch, a second of ticks sends no switch message.
        assertFalse(Host.received(p).contains("Switched characters"));
        // Selecting slot 1 is noticed on the next second's tick, not at once.
        Slots.select(p, 1, "LoginTickSwitchAlt");
        try {
            Host.HOST.tick(20);
            assertTrue(Host.received(p).contains("Switched characters: this character does not yet follow a Kai path."));
            // Each character keeps its own Kai profile.
            KaiService.profile(p).rank = KaiRank.CANDIDATE;
            // Going back to slot 0 shows that the first character's profile never changed rank.
            Slots.select(p, 0, null);
            assertEquals(KaiRank.NONE, KaiService.profile(p).rank);
            Slots.select(p, 1, "LoginTickSwitchAlt");
            assertEquals(KaiRank.CANDIDATE, KaiService.profile(p).rank);
            // The alternate character's rank is cleared before leaving it.
            KaiService.profile(p).rank = KaiRank.NONE;
        } finally {
            Slots.select(p, 0, null);
        }
    }
}
