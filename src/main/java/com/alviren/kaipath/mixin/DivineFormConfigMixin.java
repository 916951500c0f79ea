/*
 * Keeps DragonMineZ's form configuration in step with KaiPath's divine forms. Every listed load,
 * reload or sync entry point calls DivineForms.invalidate when it returns. The full form map and
 * the per-race form map are replaced with augmented versions before callers see them.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.DivineFormPreviewContext;
import com.alviren.kaipath.DivineForms;
import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.config.FormConfig;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ConfigManager.class, remap = false)
public abstract class DivineFormConfigMixin {
    /**
     * require = 0 lets the mixin apply even when some of these method names are absent from the
     * target. Hooking RETURN means invalidation happens after each method has finished applying
     * its config.
     */
    @Inject(method = {"initialize", "reload", "reloadSpecificConfig", "applySpecificSyncedConfig", "applySyncedServerConfig", "beginServerSyncBatch", "clearServerSync"}, at = @At("RETURN"), require = 0)
    private static void kaipath$invalidateForms(CallbackInfo ci) {
        DivineForms.invalidate();
    }

    @Inject(method = "getAllForms", at = @At("RETURN"), cancellable = true)
    private static void kaipath$forms(CallbackInfoReturnable<Map<String, Map<String, FormConfig>>> cir) {
        // Races are passed as a supplier, so the character map is read only when augmentNative
        // actually calls it.
        cir.setReturnValue(DivineForms.augmentNative(cir.getReturnValue(), () -> ConfigManager.getAllRaceCharacters().keySet()));
    }
    @Inject(method = "getAllFormsForRace", at = @At("RETURN"), cancellable = true)
    private static void kaipath$preview(String race, CallbackInfoReturnable<Map<String, FormConfig>> cir) {
        // The race argument is not forwarded; the per-race result is changed only through
        // DivineFormPreviewContext.
        cir.setReturnValue(DivineFormPreviewContext.augment(cir.getReturnValue()));
    }
}
