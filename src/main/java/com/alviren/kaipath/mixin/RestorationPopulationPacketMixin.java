/*
 * Sends the mission packet that PlanetMissionService.sync would pass straight to
 * DeepSpaceNetwork.mission through RestorationPopulationService.sendMission instead.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.RestorationPopulationService;
import com.dmzultra.space.mission.PlanetMissionPacket;
import com.dmzultra.space.mission.PlanetMissionService;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = PlanetMissionService.class, remap = false)
public abstract class RestorationPopulationPacketMixin {
    @Redirect(method = "sync", remap = false,
            at = @At(value = "INVOKE", remap = false,
                    target = "Lcom/dmzultra/space/net/DeepSpaceNetwork;mission(Lnet/minecraft/server/level/ServerPlayer;"
                            + "Lcom/dmzultra/space/mission/PlanetMissionPacket;)V"))
    private static void kaipath$restoredPacket(ServerPlayer player, PlanetMissionPacket packet) {
        // The network call is replaced, not wrapped, so what sync delivers now depends wholly on
        // sendMission. That method receives the same player and packet.
        RestorationPopulationService.sendMission(player, packet);
    }
}
