// Stand-in for Noea Bosses: PlanetPopulationService, whether a body has a native population.
package com.butterjaffa.noeabosses;

public final class PlanetPopulationService {
    private PlanetPopulationService() {
    }

    /** Moons are never inhabited; a planet is when a faction lives there. */
    public static boolean inhabited(long planetId, long seed, boolean moon, int faction) {
        return !moon && faction > 0;
    }
}
