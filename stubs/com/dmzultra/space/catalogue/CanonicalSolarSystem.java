// Stand-in for DMZ Ultra: CanonicalSolarSystem, the fixed home bodies (Sun, Earth, Moon) of deep space.
package com.dmzultra.space.catalogue;

public final class CanonicalSolarSystem {
    private CanonicalSolarSystem() {}

    public static final long SUN_ID = 7302955410322174411L;
    public static final long EARTH_ID = 4990360384047042373L;
    public static final long MOON_ID = 5570758461820454209L;

    /** id, kind (0 planet, 1 moon, 4 star), palette, tier, x, y, z. */
    static final long[][] BODIES = {
            {SUN_ID, 4, 0, 4, 0, 120, 0},
            {EARTH_ID, 0, 2, 3, 2400, 120, 0},
            {MOON_ID, 1, 5, 2, 2600, 130, 120},
    };
}
