/*
 * Returns the global stack-form map with KaiPath's divine stacks merged in, each time it is
 * requested.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.DivineForms;
import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.config.FormConfig;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ConfigManager.class, remap = false)
public abstract class DivineStackConfigMixin {
    /**
     * The race key set is supplied lazily, so the character map is read only if
     * augmentNativeStacks asks for it.
     */
    @Inject(method = "getAllStackForms", at = @At("RETURN"), cancellable = true)
    private static void kaipath$stacks(CallbackInfoReturnable<Map<String, FormConfig>> cir) {
        cir.setReturnValue(DivineForms.augmentNativeStacks(cir.getReturnValue(), () -> ConfigManager.getAllRaceCharacters().keySet()));
    }
}
