/*
 * At every return of the static catalogue method, the JsonObject it built is passed to
 * DivineUltraForms.catalogue, and whatever that call returns becomes the method's result.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.DivineUltraForms;
import com.google.gson.JsonObject;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.dmzultra.utilities.FormCatalogue", remap = false)
public abstract class UltraDivineCatalogueMixin {
    @Inject(method = "catalogue", at = @At("RETURN"), cancellable = true, require = 0)
    private static void kaipath$divineGroups(CallbackInfoReturnable<JsonObject> cir) {
        cir.setReturnValue(DivineUltraForms.catalogue(cir.getReturnValue()));
    }
}
