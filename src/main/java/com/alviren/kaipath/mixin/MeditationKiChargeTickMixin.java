/*
 * Zeroes the ki regeneration a charging player would get when KaiEvents reports that player's
 * meditation ki charge as blocked. It does this by redirecting the rate lookup inside the target
 * tick handler's regenerateEnergy.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.KaiEvents;
import com.dragonminez.common.stats.StatsData;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "com.dragonminez.server.events.players.TickHandler", remap = false)
public abstract class MeditationKiChargeTickMixin {
    @Redirect(
            method = "regenerateEnergy(Lnet/minecraft/server/level/ServerPlayer;Lcom/dragonminez/common/stats/StatsData;ZD)V",
            at = @At(value = "INVOKE",
                    target = "Lcom/dragonminez/common/stats/StatsData;getEnergyRegenPerSecond(Z)D"),
            remap = false
    )
    private static double kaipath$guardHeldChargeRegen(StatsData stats, boolean charging) {
        // All three conditions must hold to return 0.0: charging is true, the stats owner is a
        // ServerPlayer, and the block check passes. Any other case falls through to the original
        // rate.
        if (charging
                && stats.getPlayer() instanceof ServerPlayer player
                && KaiEvents.meditationKiChargeBlocked(player)) return 0.0;
        return stats.getEnergyRegenPerSecond(charging);
    }
}
