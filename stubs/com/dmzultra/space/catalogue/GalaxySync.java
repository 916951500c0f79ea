// Stand-in for DMZ Ultra: GalaxySync, the galaxy bodies sent to a client's star map.
package com.dmzultra.space.catalogue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public final class GalaxySync {
    private GalaxySync() {}

    public record Landmark(long id, long seed, double x, double y, double z, int kind, int palette, int tier) {}

    /** Every charted, not destroyed body within radius of centre. */
    public static List<Landmark> galaxyBodies(ServerLevel space, Vec3 centre, double radius) {
        SpaceSavedData data = SpaceSavedData.get(space);
        List<Landmark> result = new ArrayList<>();
        for (SpaceSavedData.Chart c : data.charts()) {
            if (data.isPlanetDestroyed(c.id())) continue;
            double dx = c.x() - centre.f_82479_, dy = c.y() - centre.f_82480_, dz = c.z() - centre.f_82481_;
            if (dx * dx + dy * dy + dz * dz <= radius * radius)
                result.add(new Landmark(c.id(), c.seed(), c.x(), c.y(), c.z(), c.kind(), c.palette(), c.tier()));
        }
        return result;
    }
}
