// Stand-in for DMZ Ultra: GalaxyFill, the procedural layout of 256-block galaxy sectors.
package com.dmzultra.space.catalogue;

/**
 * Each sector has one candidate body position derived from its seed. The home reserve (sectors
 * within 8 of the origin) is never open, and a quarter of the other sectors are taken by the
 * natural fill.
 */
public final class GalaxyFill {
    public static final int SECTOR = 256;
    public static final int HOME_RESERVE = 8;

    private GalaxyFill() {}

    public static long sectorId(long worldSeed, int sx, int sz) {
        return BodyIds.mix64(worldSeed ^ (sx * 0x9E3779B97F4A7C15L) ^ (sz * 0xC2B2AE3D27D4EB4FL));
    }

    public static double candidateX(int sx, long seed) {
        return sx * (double) SECTOR + 48 + Math.floorMod(seed, 160L);
    }

    public static double candidateY(long seed) {
        return 80 + Math.floorMod(seed >>> 16, 96L);
    }

    public static double candidateZ(int sz, long seed) {
        return sz * (double) SECTOR + 48 + Math.floorMod(seed >>> 32, 160L);
    }

    public static boolean openSector(long worldSeed, int sx, int sz, long seed) {
        if (Math.abs(sx) <= HOME_RESERVE && Math.abs(sz) <= HOME_RESERVE) return false;
        return Math.floorMod(BodyIds.mix64(seed ^ worldSeed), 4L) != 0;
    }
}
