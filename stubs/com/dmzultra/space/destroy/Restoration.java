// Stand-in for DMZ Ultra: Restoration, the follow-up after a destroyed body is restored.
package com.dmzultra.space.destroy;

import com.dmzultra.space.catalogue.SpaceSavedData;
import com.dmzultra.space.mission.PlanetMissionService;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class Restoration {
    private Restoration() {}

    /** Resets the body's encounter and surface so both are rebuilt, then resyncs its missions. */
    public static void after(MinecraftServer server, long id) {
        ServerLevel overworld = server.m_129783_();
        SpaceSavedData data = SpaceSavedData.get(overworld);
        if (data.isPlanetDestroyed(id)) throw new IllegalStateException("Body " + id + " is still destroyed");
        data.resetPlanetEncounter(id);
        data.setSurfaceGenerated(id, false);
        PlanetMissionService.syncAll(overworld, id);
    }
}
