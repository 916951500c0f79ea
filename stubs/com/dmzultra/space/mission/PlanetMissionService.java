// Stand-in for DMZ Ultra: PlanetMissionService, builds and sends planet mission state to the players on a planet.
package com.dmzultra.space.mission;

import com.dmzultra.space.catalogue.SpaceSavedData;
import com.dmzultra.space.cross.DeepSpaceTravel;
import com.dmzultra.space.net.DeepSpaceNetwork;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class PlanetMissionService {
    private PlanetMissionService() {}

    /** Sends the planet's mission to every player standing on it. */
    public static void syncAll(ServerLevel level, long planetId) {
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            CompoundTag tag = player.getPersistentData();
            if (player.m_284548_().m_46472_().equals(DeepSpaceTravel.PLANET_SURFACE)
                    && tag.m_128441_("dmzultra_DeepSpacePlanetId") && tag.m_128454_("dmzultra_DeepSpacePlanetId") == planetId)
                sync(player, planetId);
        }
    }

    public static void sync(ServerPlayer player, long planetId) {
        SpaceSavedData data = SpaceSavedData.get(player.m_284548_());
        SpaceSavedData.Chart chart = data.chart(planetId);
        int tier = chart == null ? 1 : Math.max(1, chart.tier());
        int faction = chart == null ? 0 : DeepSpaceEncounterService.factionForBody(chart.seed(), chart.kind(), planetId, chart.palette());
        int status = data.getPlanetStatus(planetId);
        int kills = data.getPlanetKills(planetId);
        int target = 10 + 5 * tier;
        boolean active = status == 0 && kills > 0;
        DeepSpaceNetwork.mission(player, new PlanetMissionPacket(planetId, status, faction, kills, target,
                Math.min(3, kills * 3 / target), data.getPlanetOwner(planetId), active,
                data.getPlanetOwner(planetId).equals(player.m_36316_().getName()), data.isPlanetDestroyed(planetId), status == 0 && faction != 0 && !active, kills >= target));
    }
}
