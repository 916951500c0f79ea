// Stand-in for Noea Bosses: DeepSpaceEncounterService, which faction lives on a body (0 = none), worked out from its seed.
package com.butterjaffa.noeabosses;

public final class DeepSpaceEncounterService {
    public static final int FACTIONS = 3;

    private DeepSpaceEncounterService() {
    }

    /** Only planets (kinds 0, 2, 3) carry life; which of the factions, or none, follows from the seed. */
    public static int factionForBody(long seed, int bodyKind, long planetId, int palette) {
        if (bodyKind != 0 && bodyKind != 2 && bodyKind != 3) return 0;
        long h = seed * 0x9E3779B97F4A7C15L ^ planetId * 0xC2B2AE3D27D4EB4FL ^ palette;
        h ^= h >>> 31;
        return (int) Math.floorMod(h, (long) FACTIONS + 1);
    }

    public static int factionForBody(long seed, int bodyKind, long planetId) {
        return factionForBody(seed, bodyKind, planetId, 0);
    }
}
