// Stand-in for Noea Bosses: DeepSpaceEvents, the galaxy body list for the star map and what happens when a player destroys a body.
package com.butterjaffa.noeabosses;

import com.butterjaffa.noeabosses.entity.DeepSpacePlanetEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class DeepSpaceEvents {
    private DeepSpaceEvents() {
    }

    /** Bodies still standing within radius of center, treasures left out. */
    public static List<DeepSpaceLandmarksPacket.Entry> galaxyBodiesWithoutTreasure(ServerLevel level, Vec3 center,
            double radius) {
        List<DeepSpaceLandmarksPacket.Entry> out = new ArrayList<>();
        for (DeepSpaceSavedData.Planet p : DeepSpaceSavedData.get(level).planets()) {
            if (p.destroyed()) continue;
            double dx = p.x() - center.f_82479_, dy = p.y() - center.f_82480_, dz = p.z() - center.f_82481_;
            if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
            out.add(new DeepSpaceLandmarksPacket.Entry((byte) 0, p.id(), p.seed(), p.x(), p.y(), p.z(), p.bodyKind(),
                    p.palette(), DeepSpaceEncounterService.factionForBody(p.seed(), p.bodyKind(), p.id(), p.palette())));
        }
        return out;
    }

    /**
     * Marks the body destroyed and tells the player. A player on the Destroyer path whose next trial is the
     * Judgment has this body recorded as the trial planet.
     */
    public static void grantDestructionRewards(ServerPlayer player, DeepSpacePlanetEntity planet) {
        DeepSpaceSavedData space = DeepSpaceSavedData.get(player.m_284548_());
        long id = planet.getPlanetId();
        if (space.isPlanetDestroyed(id)) return;
        space.markDestroyed(id);
        DestroyerRank rank = DestroyerRoleSavedData.get(player.m_284548_()).assignment(player.m_20148_()).rank();
        DestroyerProgressData progress = DestroyerProgressData.get(player);
        if (rank != DestroyerRank.NONE && DestroyerTrial.next(progress.trialsMask()) == DestroyerTrial.JUDGMENT) {
            progress.withTrialPlanet(id, "destroyed").save(player);
        }
        String name = space.getPlanetName(id);
        player.m_213846_(Component.m_237113_("You destroyed " + (name.isBlank() ? "World " + id : name) + "."));
    }
}
