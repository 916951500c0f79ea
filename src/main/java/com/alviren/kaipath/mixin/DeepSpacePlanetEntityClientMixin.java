/*
 * Lets the client's own restoration record override a deep-space planet's faction whenever that
 * faction is read.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.RestorationClientState;
import com.dmzultra.space.entity.DeepSpacePlanetEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes planets the client knows to be restored report faction 1 (inhabited).
 */
@Mixin(value = DeepSpacePlanetEntity.class, remap = false)
public abstract class DeepSpacePlanetEntityClientMixin {
    /**
     * This cancels at the head, so for a restored planet the original getFaction body never runs.
     * Any other planet falls through to the original lookup unchanged.
     */
    @Inject(method = "getFaction", at = @At("HEAD"), cancellable = true, remap = false)
    private void kaipath$restoredPlanetIsInhabited(CallbackInfoReturnable<Integer> cir) {
        DeepSpacePlanetEntity self = (DeepSpacePlanetEntity) (Object) this;
        if (RestorationClientState.isRestored(self.getPlanetId()))
            cir.setReturnValue(1);
    }
}
