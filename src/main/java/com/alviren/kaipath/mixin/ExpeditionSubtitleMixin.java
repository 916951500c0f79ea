/*
 * Two client redirects in the deep-space target HUD's surface panel. Each one re-reads the current
 * planet mission packet from PlanetMissionClient every time it runs. When there is no packet, both
 * behave exactly like the calls they replace.
 */
package com.alviren.kaipath.mixin;

import com.dmzultra.space.client.mission.PlanetMissionClient;
import com.dmzultra.space.client.pod.DeepSpaceTargetHud;
import com.dmzultra.space.mission.DeepSpaceEncounterService;
import com.dmzultra.space.mission.PlanetMissionPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Adjusts the surface panel's subtitle and owner line while the current
 * planet mission has status 0.
 */
@Mixin(value = DeepSpaceTargetHud.class, remap = false)
public abstract class ExpeditionSubtitleMixin {
    /**
     * Stands in for the population-key lookup. A status-0 packet with a non-empty owner makes the
     * owner string the subtitle. Otherwise the faction's usual key is returned.
     */
    @Redirect(
            method = "drawSurfacePanel",
            at = @At(value = "INVOKE", target = "Lcom/dmzultra/space/mission/DeepSpaceEncounterService;populationKey(I)Ljava/lang/String;", remap = false),
            remap = false)
    private static String kaipath$subtitle(int faction) {
        PlanetMissionPacket packet = PlanetMissionClient.current();
        // A null packet or any non-zero status falls back before owner is read.
        if (packet != null && packet.status() == 0
                && !packet.owner().isEmpty()) return packet.owner();
        return DeepSpaceEncounterService.populationKey(faction);
    }

    /**
     * Treats a non-empty owner as blank while the status-0 mission is not active.
     */
    @Redirect(
            method = "drawSurfacePanel",
            at = @At(value = "INVOKE", target = "Ljava/lang/String;isBlank()Z", remap = false),
            remap = false)
    private static boolean kaipath$unclaimedOwner(String owner) {
        // Every String.isBlank call inside drawSurfacePanel passes through here, so owner is
        // whichever string that call tests. Example: with no packet, the input " " gives isBlank,
        // which is true. With an inactive status-0 packet, the input "Kai" gives true.
        PlanetMissionPacket packet = PlanetMissionClient.current();
        if (packet != null && packet.status() == 0
                && !packet.active() && !owner.isEmpty()) return true;
        return owner.isBlank();
    }
}
