/*
 * Changes two rules in DestroyerRoleSavedData. The office comparisons inside two lambdas go
 * through DestroyerOfficePools.sameOffice instead of String.equals. The initiate method also
 * returns an unsolicited result up front for any player without enrollment consent.
 */
package com.alviren.kaipath.mixin;

import com.butterjaffa.noeabosses.DestroyerRoleSavedData;
import com.alviren.kaipath.DestroyerEnrollment;
import com.alviren.kaipath.DestroyerOfficePools;

import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.butterjaffa.noeabosses.DestroyerRoleSavedData", remap = false)
public abstract class DestroyerRoleSavedDataMixin {

    /**
     * require = 2 makes the mixin fail to apply unless a String.equals call is redirected in both
     * lambdas.
     */
    @Redirect(method = {"lambda$count$2", "lambda$appointed$3"},
            at = @At(value = "INVOKE", target = "Ljava/lang/String;equals(Ljava/lang/Object;)Z"),
            require = 2, remap = false)
    private static boolean kaipath$sameOffice(String saved, Object requested) {
        return DestroyerOfficePools.sameOffice(saved, requested);
    }

    @Inject(method = "initiate",
            at = @At("HEAD"),
            cancellable = true,
            require = 1,
            remap = false)
    private void kaipath$requireVoluntaryEnrollment(UUID player, String destroyer, String masterName,
            String pathName, long gameTime, CallbackInfoReturnable<DestroyerRoleSavedData.Result> cir) {
        // With consent, no return value is set, so the original initiate runs.
        if (!DestroyerEnrollment.hasConsent(player)) {
            cir.setReturnValue(DestroyerEnrollment.unsolicited(player, pathName));
        }
    }
}
