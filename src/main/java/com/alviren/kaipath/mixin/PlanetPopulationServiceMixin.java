/*
 * Makes PlanetPopulationService.inhabited answer true for any planet RestorationService records as
 * restored. Every other planet falls through to the original check.
 */
package com.alviren.kaipath.mixin;

import com.butterjaffa.noeabosses.PlanetPopulationService;
import com.alviren.kaipath.RestorationService;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Treats restored planets as inhabited. */
@Mixin(value = PlanetPopulationService.class, remap = false)
public abstract class PlanetPopulationServiceMixin {

    @Inject(method = "inhabited", at = @At("HEAD"), cancellable = true, remap = false)
    private static void kaipath$restoredWorldsAreInhabited(long planetId, long seed, boolean moon,
                                                          int faction,
                                                          CallbackInfoReturnable<Boolean> cir) {
        // The seed, moon and faction arguments play no part here. A restored id short-circuits
        // before the original logic runs.
        if (RestorationService.isRestored(planetId)) cir.setReturnValue(true);
    }
}
