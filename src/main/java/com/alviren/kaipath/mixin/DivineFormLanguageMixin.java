/*
 * Fills in display names for translation keys that the client language leaves untranslated, using
 * DivineFormNames.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.DivineFormNames;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.client.resources.language.ClientLanguage", remap = false)
public abstract class DivineFormLanguageMixin {
    @Inject(method = "m_118919_", at = @At("RETURN"), cancellable = true, remap = false)
    private void kaipath$customName(String key, String fallback, CallbackInfoReturnable<String> cir) {
        // The result is only touched when it equals the key or the fallback, meaning the lookup
        // found no translation. Real translations pass through as they are.
        if (!cir.getReturnValue().equals(key) && !cir.getReturnValue().equals(fallback)) return;
        String name = DivineFormNames.resolve(key);
        // A null from resolve leaves the original result in place.
        if (name != null) cir.setReturnValue(name);
    }
}
