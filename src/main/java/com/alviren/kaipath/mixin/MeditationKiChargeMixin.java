/*
 * Overrides StatsData's energy regeneration rate while a server player's meditation blocks ki
 * charging.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.KaiEvents;
import com.dragonminez.common.stats.StatsData;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Zeroes charging energy regeneration on the server while meditation blocks ki charging. */
@Mixin(targets = "com.dragonminez.common.stats.StatsData", remap = false)
public abstract class MeditationKiChargeMixin {
    /**
     * Hooked at return, so the original rate is computed first and then replaced with 0 when
     * charging is blocked.
     */
    @Inject(method = "getEnergyRegenPerSecond(Z)D", at = @At("RETURN"), cancellable = true, remap = false)
    private void kaipath$blockHeldMeditationCharge(boolean charging, CallbackInfoReturnable<Double> cir) {
        // The non-charging regeneration rate is never altered.
        if (!charging) return;
        StatsData stats = (StatsData) (Object) this;
        // The pattern match skips stats that do not belong to a ServerPlayer, so only server-side
        // player stats can be zeroed.
        if (stats.getPlayer() instanceof ServerPlayer player && KaiEvents.meditationKiChargeBlocked(player))
            cir.setReturnValue(0D);
    }
}
