// Stand-in for DMZ Ultra: MoonGravityService, the natural pull of the surface a player stands on.
package com.dmzultra.space.surface;

import com.dmzultra.space.SpaceOptions;
import com.dmzultra.space.catalogue.CanonicalSolarSystem;
import com.dmzultra.space.cross.DeepSpaceTravel;

import net.minecraft.server.level.ServerPlayer;

public final class MoonGravityService {
    private MoonGravityService() {}

    /** Recomputes the player's natural surface gravity into persistent data "dmzultra_SurfaceGravity" (1.0 off moons). */
    public static void update(ServerPlayer player) {
        double gravity = 1.0;
        if (player.m_284548_().m_46472_().equals(DeepSpaceTravel.PLANET_SURFACE)) {
            PlanetRegionData.Region region = PlanetRegionData.get(player.m_284548_()).at(player.m_20183_());
            if (region != null && region.moon() && SpaceOptions.value(SpaceOptions.MOON_GRAVITY))
                gravity = SpaceOptions.value(region.id() == CanonicalSolarSystem.MOON_ID
                        ? SpaceOptions.EARTH_MOON_GRAVITY : SpaceOptions.GENERATED_MOON_GRAVITY);
        }
        player.getPersistentData().m_128347_("dmzultra_SurfaceGravity", gravity);
    }
}
