// Stand-in for DMZ Ultra: DeepSpaceEvents, keeps the home solar system present in deep space.
package com.dmzultra.space.catalogue;

import com.dmzultra.space.entity.DeepSpaceEntities;
import com.dmzultra.space.entity.DeepSpacePlanetEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;

public final class DeepSpaceEvents {
    private DeepSpaceEvents() {}

    /** Charts the Sun, Earth and Moon and spawns the body entity of each one that is not destroyed and missing. */
    public static void ensureHomeSystem(ServerLevel space) {
        SpaceSavedData data = SpaceSavedData.get(space);
        for (long[] b : CanonicalSolarSystem.BODIES) {
            long id = b[0];
            if (data.chart(id) == null)
                data.chart(id, BodyIds.mix64(id), b[4], b[5], b[6], (int) b[1], (int) b[2], (int) b[3]);
            if (data.isPlanetDestroyed(id)) continue;
            AABB near = new AABB(b[4] - 32, b[5] - 32, b[6] - 32, b[4] + 32, b[5] + 32, b[6] + 32);
            boolean present = space.m_45976_(DeepSpacePlanetEntity.class, near).stream()
                    .anyMatch(planet -> planet.getPlanetId() == id);
            if (present) continue;
            DeepSpacePlanetEntity planet = DeepSpaceEntities.PLANET.get().m_20615_(space);
            planet.configure(id, BodyIds.mix64(id), (int) b[3], (int) b[2], (int) b[3], (int) b[1]);
            planet.m_6034_(b[4], b[5], b[6]);
            space.m_7967_(planet);
        }
    }
}
