/*
 * Redirects form and stack-form multiplier reads on StatsData to DivinePowerService whenever the
 * relevant active group is one that DivineForms manages.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.DivineForms;
import com.alviren.kaipath.DivinePowerService;
import com.dragonminez.common.stats.StatsData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = StatsData.class, remap = false)
public abstract class DivineFormStatsMixin {
    /**
     * This cancels at the head, so for a managed active form group the original method body never
     * runs. Unmanaged groups keep the native multiplier.
     */
    @Inject(method = "getFormMultiplier", at = @At("HEAD"), cancellable = true)
    private void kaipath$eligibleMultiplier(String stat, CallbackInfoReturnable<Double> cir) {
        StatsData stats = (StatsData) (Object) this;
        if (DivineForms.managed(stats.getCharacter().getActiveFormGroup()))
            cir.setReturnValue(DivinePowerService.formMultiplier(stats, stat));
    }
    /**
     * The stack path checks the active stack form group instead. It calls the overload with true,
     * which keeps it separate from the plain form multiplier above.
     */
    @Inject(method = "getStackFormMultiplier", at = @At("HEAD"), cancellable = true)
    private void kaipath$eligibleStack(String stat, CallbackInfoReturnable<Double> cir) {
        StatsData stats = (StatsData) (Object) this;
        if (DivineForms.managed(stats.getCharacter().getActiveStackFormGroup()))
            cir.setReturnValue(DivinePowerService.formMultiplier(stats, stat, true));
    }
}
