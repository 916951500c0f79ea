/*
 * Exercises combat rules through hits between joined players: disqualified Kai becoming Corrupt
 * Kai by kills, Corrupt energy regeneration, the Hakai aura's damage reduction and attack scaling,
 * and Divine Potential scaling. The hit helper measures the health a victim lost, and ranked joins
 * a player and sets its Kai rank. Config changed by a test is put back in finally, because
 * DivinePowerConfig and KaiSavedData values are shared by every test.
 */
package com.alviren.kaipath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dmzultra.divine.path.DestroyerPath;
import com.dmzultra.divine.path.DestroyerProgress;
import com.dmzultra.host.DestroyerHost;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

/** Corrupt Kai progression, Hakai aura and Divine Potential damage scaling. */
class CombatTest {
    /** Attacker hits victim for amount; returns the health the victim lost. */
    private static float hit(ServerPlayer attacker, ServerPlayer victim, float amount) {
        // Switching to the attacker first makes the hit come from that player, so kill and damage
        // rules see the right attacker.
        Host.HOST.switchTo(attacker);
        float before = victim.m_21223_();
        Host.HOST.hurt(victim.m_36316_().getName(), amount);
        return before - victim.m_21223_();
    }

    private static ServerPlayer ranked(String name, KaiRank rank) {
        ServerPlayer p = Host.join(name, false);
        KaiService.profile(p).rank = rank;
        return p;
    }

    @Test
    void killsWhileDisqualifiedEarnCorruptKaiOnlyForDistinctTrainedOrSupremeVictims() {
        ServerPlayer killer = ranked("CombatCorruptKiller", KaiRank.DISQUALIFIED);
        ServerPlayer candidate = ranked("CombatCorruptCandidate", KaiRank.CANDIDATE);
        ServerPlayer trainee = ranked("CombatCorruptTrainee", KaiRank.TRAINING);
        ServerPlayer supreme = ranked("CombatCorruptSupreme", KaiRank.SUPREME_KAI);
        int required = DivinePowerConfig.CORRUPT_KILLS.get();
        DivinePowerConfig.CORRUPT_KILLS.set(2);
        try {
            KaiProfile k = KaiService.profile(killer);
            // Each hit uses 1,000 damage so the victim dies; a candidate victim leaves the count
            // at 0.
            hit(killer, candidate, 1_000F);
            assertEquals(0, k.corruption.kills);
            hit(killer, trainee, 1_000F);
            assertTrue(Host.received(killer).contains("Corruption: 1/2."));

            // The same victim back again does not count twice in a row.
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(trainee));
            Host.HOST.server.m_6846_().remove(trainee);
            ServerPlayer again = Host.join("CombatCorruptTrainee", false);
            hit(killer, again, 1_000F);
            assertEquals(1, k.corruption.kills);

            // The supreme victim is a different player, so this is kill 2 of 2.
            hit(killer, supreme, 1_000F);
            assertTrue(CorruptKaiService.active(killer));
            assertEquals((long) DivinePowerConfig.CORRUPT_CAP.get(), CorruptKaiService.energy(killer));
            assertTrue(Host.received(killer).contains("You have become a Corrupt Kai."));
        } finally {
            DivinePowerConfig.CORRUPT_KILLS.set(required);
        }
    }

    @Test
    void corruptEnergyRegeneratesClampsToCapAndPausesWhenSwitchedOff() {
        ServerPlayer p = ranked("CombatCorruptEnergy", KaiRank.DISQUALIFIED);
        KaiProfile k = KaiService.profile(p);
        // earned makes the player Corrupt without going through kills.
        k.corruption.earned = true;
        KaiSavedData data = KaiSavedData.get(p.m_284548_());
        int interval = data.regenIntervalSeconds();
        int cap = DivinePowerConfig.CORRUPT_CAP.get();
        data.setConfig("regen_interval", 1);
        try {
            // Twenty ticks is one second, matching the interval of 1.
            Host.HOST.tick(20);
            assertEquals((long) DivinePowerConfig.CORRUPT_REGEN.get(), k.corruption.energy);
            DivinePowerConfig.CORRUPT_CAP.set(3);
            Host.HOST.tick(20);
            assertEquals(3, k.corruption.energy);
            DivinePowerConfig.CORRUPT_CAP.set(cap);
            DivinePowerConfig.CORRUPT_ENABLED.set(false);
            Host.HOST.tick(20);
            assertEquals(3, k.corruption.energy);
            assertFalse(CorruptKaiService.active(p));
        } finally {
            data.setConfig("regen_interval", interval);
            DivinePowerConfig.CORRUPT_CAP.set(cap);
            DivinePowerConfig.CORRUPT_ENABLED.set(true);
        }
    }

    @Test
    void hakaiAuraDividesCombatDamageOnlyForAHeldAuraOnTheDestroyerPath() {
        ServerPlayer attacker = Host.join("CombatHakaiAttacker", false);
        ServerPlayer destroyer = Host.join("CombatHakaiDefender", false);
        DestroyerPath.assign(destroyer, 3, DestroyerHost.Rank.APPRENTICE);
        DestroyerProgress.of(destroyer).setHakai(true);
        float expected = (float) (4F / (1 + HakaiAuraConfig.DEFENSE.get() / 100.0));
        assertEquals(expected, hit(attacker, destroyer, 4F), 1e-4);
        DestroyerProgress.of(destroyer).setHakai(false);
        assertEquals(4F, hit(attacker, destroyer, 4F), 1e-4);
        DestroyerProgress.of(destroyer).setHakai(true);
        DestroyerPath.assign(destroyer, 3, DestroyerHost.Rank.NONE);
        assertEquals(4F, hit(attacker, destroyer, 4F), 1e-4);
    }

    @Test
    void noeaHakaiMultiplierFollowsTheAttackPercent() {
        // The HakaiAuraScalingMixin returns HakaiAuraService.attackMultiplier with the configured percent.
        int percent = 300;
        // 300 percent gives 1 + 3 = 4.
        assertEquals(4.0, HakaiAuraService.attackMultiplier(true, false, true, percent, false), 1e-9);
        assertEquals(1.0 + 3.0 * 1.15, HakaiAuraService.attackMultiplier(true, true, false, percent, true), 1e-9);
        assertEquals(1.0, HakaiAuraService.attackMultiplier(true, false, false, percent, true), 1e-9);
        assertEquals(1.0, HakaiAuraService.attackMultiplier(false, true, false, percent, false), 1e-9);
        // An oversized percent is capped at HakaiAuraConfig.MAX_PERCENT.
        assertEquals(1.0 + HakaiAuraConfig.MAX_PERCENT / 100.0,
                HakaiAuraService.attackMultiplier(true, true, false, 99_999, false), 1e-9);
    }

    @Test
    void divinePotentialScalesDamageDealtAndTaken() {
        ServerPlayer attacker = ranked("CombatPotentialAttacker", KaiRank.SUPREME_KAI);
        ServerPlayer defender = ranked("CombatPotentialDefender", KaiRank.SUPREME_KAI);
        KaiSavedData data = KaiSavedData.get(attacker.m_284548_());
        data.setConfig("divine_potential_requires_pu", 0);
        try {
            KaiService.profile(attacker).divinePotentialActive = true;
            assertEquals(4F * (1 + data.unboundDamage() / 100F), hit(attacker, defender, 4F), 1e-4);
            KaiService.profile(defender).divinePotentialActive = true;
            assertEquals(4F * (1 + data.unboundDamage() / 100F) * (1 - data.unboundReduction() / 100F),
                    hit(attacker, defender, 4F), 1e-4);
            KaiService.profile(attacker).divinePotentialActive = false;
            assertEquals(4F * (1 - data.unboundReduction() / 100F), hit(attacker, defender, 4F), 1e-4);
        } finally {
            data.setConfig("divine_potential_requires_pu", 1);
        }
    }
}
