/*
 * Runs the player-facing /kai subcommands and checks the text they return. Ranks come from admin
 * commands issued by the operator Dev or from the host's rank helper. Every test that changes a
 * rank or config flag undoes it in finally. The meditation test reloads the mod without the Living
 * World mod and then reloads the full set.
 */
package com.alviren.kaipath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dmzultra.space.cross.DeepSpaceTravel;
import com.dragonminez.common.stats.StatsProvider;

import host.KaiPathHost;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.Test;

/** /kai corruption, /kai affinity, /kai potential, /kai balancegoto, /kai meditation. */
class PlayerCommandsTest {
    /**
     * Registers the potentialunlock skill with the value 30 and sets it to level 1, the state the
     * /kai potential tests treat as Potential Unleashed.
     */
    private static void potentialUnleashed(ServerPlayer p) {
        StatsProvider.of(p).getSkills().registerDefaultSkill("potentialunlock", 30);
        StatsProvider.of(p).getSkills().setSkillLevel("potentialunlock", 1);
    }

    @Test
    void corruptionShowsTheCorruptKaiStatus() {
        ServerPlayer p = Host.join("PlayerCmdCorrupt", false);
        // Before any rank change the command only says that corruption requires disqualification.
        assertTrue(Host.command(p, "/kai corruption").contains("Corruption requires disqualification"));
        Boolean enabled = DivinePowerConfig.CORRUPT_ENABLED.get();
        try {
            Host.command(Host.HOST.online("Dev"), "/kai admin player rank PlayerCmdCorrupt disqualified");
            // A disqualified Kai starts at corruption 0 of 5; as corrupt_kai the pool shows full
            // at 2000/2000.
            assertTrue(Host.command(p, "/kai corruption").contains("Disqualified Kai — corruption 0/5"));
            Host.command(Host.HOST.online("Dev"), "/kai admin player rank PlayerCmdCorrupt corrupt_kai");
            String status = Host.command(p, "/kai corruption");
            assertTrue(status.contains("Corrupt Kai\n") && status.contains("Corrupt energy: 2000/2000"), status);
            // With the corrupt config off, the rank is still reported but marked paused.
            DivinePowerConfig.CORRUPT_ENABLED.set(false);
            assertTrue(Host.command(p, "/kai corruption").contains("Corrupt Kai (corruption gameplay paused)"));
        } finally {
            DivinePowerConfig.CORRUPT_ENABLED.set(enabled);
            Host.none(p);
        }
    }

    @Test
    void affinityNeedsKaiRankGlindAndTheConfig() {
        ServerPlayer p = Host.join("PlayerCmdGlind", false);
        // Affinity needs the racial skill active, a Kai rank and the config flag; each is turned
        // off in turn and every time reports inactive.
        StatsProvider.of(p).getStatus().setRacialSkillActive(true);
        assertTrue(Host.command(p, "/kai affinity").contains("Glind Kai Affinity: inactive"));
        Host.rank(p, "candidate");
        try {
            assertTrue(Host.command(p, "/kai affinity").contains("Glind Kai Affinity: +25% Creation Energy capacity"));
            Boolean enabled = GlindKaiAffinity.ENABLED.get();
            GlindKaiAffinity.ENABLED.set(false);
            try {
                assertTrue(Host.command(p, "/kai affinity").contains("inactive"));
            } finally {
                GlindKaiAffinity.ENABLED.set(enabled);
            }
            StatsProvider.of(p).getStatus().setRacialSkillActive(false);
            assertTrue(Host.command(p, "/kai affinity").contains("inactive"));
        } finally {
            Host.none(p);
        }
    }

    @Test
    void potentialTogglesUnboundForASupremeKai() {
        ServerPlayer p = Host.join("PlayerCmdUnbound", false);
        potentialUnleashed(p);
        Host.rank(p, "supreme_kai");
        try {
            assertTrue(Host.command(p, "/kai potential").contains("Divine Potential Unbound: ACTIVE"));
            assertTrue(KaiService.profile(p).divinePotentialActive);
            // A second call toggles the same flag back off.
            assertTrue(Host.command(p, "/kai potential").contains("Divine Potential Unbound: OFF"));
            assertFalse(KaiService.profile(p).divinePotentialActive);
        } finally {
            Host.none(p);
        }
    }

    @Test
    void potentialNeedsUnleashedMasteryAndEnergy() {
        ServerPlayer p = Host.join("PlayerCmdTier", false);
        Host.rank(p, "training");
        try {
            KaiProfile k = KaiService.profile(p);
            // 7 sets the three low bits, so every mastery mask is full. Clearing only the Creation
            // mask brings back the Potential Unleashed refusal even after the skill is granted.
            k.creationMasteryMask = k.restorationMasteryMask = k.balanceMasteryMask = 7;
            assertTrue(Host.command(p, "/kai potential").contains("Requires Potential Unleashed"));
            potentialUnleashed(p);
            k.creationMasteryMask = 0;
            assertTrue(Host.command(p, "/kai potential").contains("Requires Potential Unleashed"));
            k.creationMasteryMask = 7;
            assertTrue(Host.command(p, "/kai potential").contains("Divine Potential: ACTIVE"));
            // With no energy, the next call still switches the active power off, and the call
            // after that refuses to switch it on.
            k.creationEnergy = 0;
            assertTrue(Host.command(p, "/kai potential").contains("Divine Potential: OFF"));
            assertTrue(Host.command(p, "/kai potential").contains("Not enough Creation Energy"));
            assertFalse(k.divinePotentialActive);
        } finally {
            Host.none(p);
        }
    }

    @Test
    void balancegotoTravelsToTheLatestBalanceWorld() {
        ServerPlayer p = Host.join("PlayerCmdGoto", false);
        assertTrue(Host.command(p, "/kai balancegoto").contains("You must be in deep space"));
        ServerLevel space = Host.HOST.server.m_129880_(DeepSpaceTravel.SPACE);
        // The record holds 1000, 64 and -2000. After travel the player stands at x 1140, which is
        // 140 along +x from the stored 1000, and at the stored z of -2000.
        KaiSavedData.get(space).rememberBalancePlanet(new BalancePlanetRecord(7_008_001L, 5L, 1000, 64, -2000, 0, 1));
        p.m_8999_(space, 0, 64, 0, 0, 0);
        assertTrue(Host.command(p, "/kai balancegoto").contains("You travel to your Balance world"));
        assertEquals(space, p.m_284548_());
        assertEquals(1140.0, p.m_20185_(), 1e-6);
        assertEquals(-2000.0, p.m_20189_(), 1e-6);
    }

    @Test
    void meditationReportsTheMissingLivingWorldApi() {
        ServerPlayer p = Host.join("PlayerCmdMeditate", false);
        // Loading only dragonminez, dmzultra and noeabosses leaves the meditation API absent, so
        // both meditation commands report it unavailable.
        ModLoader.load(KaiPath.class, Set.of("dragonminez", "dmzultra", "noeabosses"), Host.RUN);
        try {
            assertTrue(Host.command(p, "/kai meditation").contains("Living World meditation is unavailable or disabled."));
            assertTrue(Host.command(p, "/kai meditation status").contains("Living World meditation is unavailable or disabled."));
        } finally {
            ModLoader.load(KaiPath.class, KaiPathHost.ALL_MODS, Host.RUN);
        }
    }
}
