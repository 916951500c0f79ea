// Stand-in for DMZ Ultra: DeepSpacePlanetBuilder, creates a landable body's surface region.
package com.dmzultra.space.surface;

import com.dmzultra.space.catalogue.SpaceSavedData;
import com.dmzultra.space.entity.DeepSpacePlanetEntity;

import net.minecraft.server.level.ServerLevel;

public final class DeepSpacePlanetBuilder {
    private DeepSpacePlanetBuilder() {}

    /** Allocates the body's region on the surface dimension and marks its surface generated. */
    public static void ensureGenerated(ServerLevel surface, DeepSpacePlanetEntity planet) {
        if (!planet.canLand()) throw new IllegalArgumentException("Body " + planet.getPlanetId() + " has no surface");
        SpaceSavedData data = SpaceSavedData.get(surface);
        if (data.isPlanetDestroyed(planet.getPlanetId())) throw new IllegalStateException("Body is destroyed");
        boolean moon = planet.getBodyKind() == 1;
        int width = (moon ? 512 : 1024) + 128 * Math.max(0, Math.min(8, planet.getTier()) - 1);
        PlanetRegionData.get(surface).allocate(planet.getPlanetId(), planet.getSeed(), width, moon, planet.getPalette());
        data.setSurfaceGenerated(planet.getPlanetId(), true);
    }
}
