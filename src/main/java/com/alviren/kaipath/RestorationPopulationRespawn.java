/*
 * Per-player tick that tops up a planet's chosen population. On the planet surface dimension it
 * reads the player's current planet id. If a population is recorded and fewer chosen mobs are
 * alive than LOCAL_ALIEN_CAP, it spawns one through RestorationPopulationSpawn, at most once every
 * 45 seconds per planet.
 */
package com.alviren.kaipath;

import com.dmzultra.space.SpaceOptions;
import com.dmzultra.space.cross.DeepSpaceTravel;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class RestorationPopulationRespawn {

    /**
     * Holds the next allowed spawn time per planet id in milliseconds and is shared by every
     * player on that planet. It is cleared when the cap is reached, so the first spawn after the
     * count drops below the cap happens at once.
     */
    private static final Map<Long, Long> COOLDOWN = new HashMap<>();
    private static final long INTERVAL_MS = 45_000L;

    private RestorationPopulationRespawn() {}

    public static void tick(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        if (!level.m_46472_().equals(DeepSpaceTravel.PLANET_SURFACE)) return;
        long planet = player.getPersistentData().m_128454_("dmzultra_DeepSpacePlanetId");
        // A missing id reads as zero, so such players are skipped.
        if (planet == 0L) return;

        RestorationPopulationData.Population population =
                RestorationPopulationData.get(player.f_8924_).population(planet);
        if (population == null || population.mob().isEmpty()) return;

        int alive = RestorationPopulationService.chosenCount(level, planet);
        if (alive >= SpaceOptions.LOCAL_ALIEN_CAP.get()) {
            COOLDOWN.remove(planet);
            return;
        }

        long now = System.currentTimeMillis();
        Long next = COOLDOWN.get(planet);
        if (next != null && now < next) return;
        COOLDOWN.put(planet, now + INTERVAL_MS);

        RestorationPopulationSpawn.spawn(player, planet, population.faction(),
                population.mob());
    }
}
