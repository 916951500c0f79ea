/*
 * Adapts a form editor screen for forms that DivineUltraClient.managed reports as managed, after
 * load has passed each form and stamp to DivineUltraClient.loaded. For managed forms the simple
 * layout is replaced by DivineUltraClient.rows, and the full and identity layouts get those rows
 * appended. Fields whose keys DivineUltraForms.managedControl claims are skipped, and flags
 * returns an empty list.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.DivineUltraClient;
import com.alviren.kaipath.DivineUltraForms;
import com.google.gson.JsonObject;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.dmzultra.client.utilities.FormEditorScreen", remap = false)
public abstract class UltraDivineEditorMixin {
    @Inject(method = "load", at = @At("RETURN"), require = 0)
    private void kaipath$definition(JsonObject form, String stamp, CallbackInfo ci) {
        DivineUltraClient.loaded(this, form, stamp);
    }

    @Inject(method = "buildSimple", at = @At("HEAD"), cancellable = true, require = 0)
    private void kaipath$simple(CallbackInfo ci) {
        if (!DivineUltraClient.managed(this)) return;
        // The true flag marks the simple layout; the appending hook below passes false for the
        // full and identity layouts.
        DivineUltraClient.rows(this, true);
        ci.cancel();
    }

    @Inject(method = {"buildAll", "buildIdentity"}, at = @At("RETURN"), require = 0)
    private void kaipath$divineRows(CallbackInfo ci) {
        if (DivineUltraClient.managed(this)) DivineUltraClient.rows(this, false);
    }

    @Inject(method = "addField", at = @At("HEAD"), cancellable = true, require = 0)
    private void kaipath$managedFields(@Coerce Object field, CallbackInfo ci) {
        if (!DivineUltraClient.managed(this)) return;
        // The field's type is taken through @Coerce as a plain Object, so its key is fetched by
        // calling its key method by name.
        String key = (String) DivineUltraClient.call(field, "key");
        if (DivineUltraForms.managedControl(key)) ci.cancel();
    }

    @Inject(method = "flags", at = @At("HEAD"), cancellable = true, require = 0)
    private void kaipath$divineValidation(CallbackInfoReturnable<List<?>> cir) {
        // Managed forms skip native validation entirely, since an empty list replaces the flags
        // the original method would return.
        if (DivineUltraClient.managed(this)) cir.setReturnValue(List.of());
    }
}
