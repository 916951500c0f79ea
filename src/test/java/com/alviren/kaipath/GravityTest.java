/*
 * Tests the /kai gravity commands and the Planet Gravity screen on Ultra planets. land allocates a
 * surface region for a planet id and moves the player there, and saved reads the stored override
 * from PlanetGravityData. The tests check costs, the cooldown, messages to other Kais on the
 * planet, and that every refusal leaves both the saved gravity and the player's energy unchanged.
 * Each test uses its own planet id so saved gravity never carries over. Each test also removes the
 * rank in finally, because Host.rank needs a free universe seat.
 */
package com.alviren.kaipath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dmzultra.space.catalogue.SpaceSavedData;
import com.dmzultra.space.cross.DeepSpaceTravel;
import com.dmzultra.space.surface.PlanetRegionData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** /kai gravity, set, reset and the Planet Gravity screen. */
class GravityTest {
    private static ServerLevel surface() {
        return Host.HOST.server.m_129880_(DeepSpaceTravel.PLANET_SURFACE);
    }

    /** Lands the player on an Ultra planet with this id (its surface region made on first use). */
    private static void land(ServerPlayer p, long planet) {
        // The region has to exist before DeepSpaceTravel.land can place the player on that planet
        // id.
        PlanetRegionData.get(surface()).allocate(planet, 3L, 256, false, 0);
        assertTrue(DeepSpaceTravel.land(p, planet));
    }

    private static Double saved(long planet) {
        // Gives null when the planet has no override, which is how a reset is checked.
        return PlanetGravityData.get(Host.HOST.server).gravity(planet);
    }

    @Test
    void kaiSetsThePlanetGravityForEnergyWithACooldown() {
        ServerPlayer p = Host.join("GravitySetter", false);
        Host.rank(p, "training");
        try {
            land(p, 9_009_001L);
            assertTrue(Host.command(p, "/kai gravity").contains("Planet 9009001 | Natural pull: 1.0G | No gravity override"));
            // Setting 5G costs 70. The assertion below implies that a Kai in Training starts with
            // 500 energy (500 − 70 = 430).
            assertTrue(Host.command(p, "/kai gravity set 5").contains("Spent 70 Creation Energy"));
            assertEquals(5.0, saved(9_009_001L));
            assertEquals(430, KaiService.profile(p).creationEnergy);
            // A second set right after the first is refused by the 60-second cooldown, and the
            // saved value stays at 5.0.
            assertTrue(Host.command(p, "/kai gravity set 6").contains("Gravity control is ready in 60 seconds."));
            assertTrue(Host.command(p, "/kai gravity").contains("Saved gravity: 5.0G"));
        } finally {
            Host.none(p);
        }
    }

    @Test
    void anotherKaiResetsAndVisitorsAreTold() {
        ServerPlayer a = Host.join("GravityFirst", false);
        ServerPlayer b = Host.join("GravitySecond", false);
        Host.rank(a, "training");
        Host.rank(b, "training");
        try {
            land(a, 9_009_002L);
            land(b, 9_009_002L);
            Host.command(a, "/kai gravity set 10");
            // The other Kai on the planet is told about the change.
            assertTrue(Host.received(b).contains("A Kai set this planet's gravity to 10.0G."));
            // Going from 10G back to natural gravity costs 95, and a reset removes the override
            // rather than saving 1.0.
            assertTrue(Host.command(b, "/kai gravity reset").contains("Spent 95 Creation Energy"));
            assertNull(saved(9_009_002L));
            assertTrue(Host.received(a).contains("A Kai restored this planet's natural gravity."));
            // The first Kai is still inside its cooldown, yet gets the "already has that gravity
            // setting" message, so a setting with no change is refused before the cooldown check.
            assertTrue(Host.command(a, "/kai gravity reset").contains("already has that gravity setting"));
        } finally {
            Host.none(a);
            Host.none(b);
        }
    }

    @Test
    void refusalsChangeNothing() {
        ServerPlayer p = Host.join("GravityRefused", false);
        // The checks come in order: location first, then rank, range, energy, the server switch
        // and the planet's state.
        assertTrue(Host.command(p, "/kai gravity").contains("Stand on an intact Ultra planet"));
        land(p, 9_009_003L);
        assertTrue(Host.command(p, "/kai gravity set 5").contains("requires Kai in Training or Supreme Kai rank"));
        Host.rank(p, "training");
        try {
            assertTrue(Host.command(p, "/kai gravity set 500").contains("within the server limits: 0.1–100.0G"));
            KaiService.profile(p).creationEnergy = 54;
            // 54 is one short of the 55 needed for 2G.
            assertTrue(Host.command(p, "/kai gravity set 2").contains("requires 55 Creation Energy"));
            // The server switch is turned off only for this one command and is restored in
            // finally, because the config is shared by all tests.
            Boolean enabled = PlanetGravityConfig.ENABLED.get();
            PlanetGravityConfig.ENABLED.set(false);
            try {
                assertTrue(Host.command(p, "/kai gravity set 2").contains("disabled by the server"));
            } finally {
                PlanetGravityConfig.ENABLED.set(enabled);
            }
            // Once the planet is marked destroyed, the player no longer counts as standing on an
            // intact Ultra planet.
            SpaceSavedData.get(surface()).markPlanetDestroyed(9_009_003L);
            assertTrue(Host.command(p, "/kai gravity set 2").contains("only be changed while on an intact Ultra planet"));
            assertNull(saved(9_009_003L));
            // Every refusal above left the energy at 54, so no refused command charged anything.
            assertEquals(54, KaiService.profile(p).creationEnergy);
        } finally {
            Host.none(p);
        }
    }

    @Test
    void planetGravityScreenAppliesTheChosenGravity() {
        ServerPlayer p = Host.join("GravityScreen", false);
        Host.rank(p, "supreme_kai");
        try {
            land(p, 9_009_004L);
            Host.command(p, "/kai status");
            Host.HOST.click("Planet Gravity");
            String screen = Host.screen();
            assertTrue(screen.startsWith("Screen PlanetGravityScreen") && screen.contains("Planet ID: 9009004"), screen);
            // Four +1G clicks from the natural 1.0G give 5.0G.
            for (int i = 0; i < 4; i++) Host.HOST.click("+1G");
            Host.HOST.click("Apply Gravity");
            assertTrue(Host.screen().contains("Gravity saved successfully."), Host.screen());
            assertEquals(5.0, saved(9_009_004L));
            // A Supreme Kai starts with 2000 here, and the screen charges the same 70 as the 5G
            // command.
            assertEquals(2000 - 70, KaiService.profile(p).creationEnergy);
        } finally {
            Host.none(p);
        }
    }
}
