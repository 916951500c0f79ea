// Stand-in for DMZ Ultra: PlanetTerrainShape, the wrap-around geometry of a planet surface region.
package com.dmzultra.space.surface;

public final class PlanetTerrainShape {
    private PlanetTerrainShape() {}

    /** Wraps an offset from the region centre into [-width/2, width/2). */
    public static double wrap(double offset, int width) {
        return offset - width * Math.floor((offset + width / 2.0) / width);
    }
}
