// Stand-in for DMZ Ultra: PlanetPopulationService, whether a body has life and native settlement.
package com.dmzultra.space.life;

import com.dmzultra.space.catalogue.SpaceSavedData;
import com.dmzultra.space.cross.DeepSpaceTravel;

import net.minecraft.server.level.ServerPlayer;

public final class PlanetPopulationService {
    private PlanetPopulationService() {}

    /** Settled planets, and non-moon bodies with a native faction, are inhabited. */
    public static boolean inhabited(long planetId, long seed, boolean moon, int faction) {
        var server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server != null && SpaceSavedData.get(server.m_129783_()).isPopulated(planetId)) return true;
        return !moon && faction != 0;
    }

    /**
     * Settles the planet the player stands on. Returns the number of natives placed; this
     * stand-in has none of Ultra's alien entity types, so the settlement is recorded with 0 placed.
     */
    public static int populate(ServerPlayer player) {
        if (!player.m_284548_().m_46472_().equals(DeepSpaceTravel.PLANET_SURFACE)
                || !player.getPersistentData().m_128441_("dmzultra_DeepSpacePlanetId")) return 0;
        SpaceSavedData.get(player.m_284548_()).markPopulated(player.getPersistentData().m_128454_("dmzultra_DeepSpacePlanetId"));
        return 0;
    }
}
