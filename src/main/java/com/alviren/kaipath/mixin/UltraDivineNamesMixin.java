/*
 * Overrides display names in a form naming helper for entries this mod adds. The race
 * "kaipath_shared" gets a fixed label, a group carrying a kaipathLabel property shows that label,
 * and form names for shared definitions with race "*" come from DivineForms.all. Each hook falls
 * through to the native naming when its case does not match.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.DivineForms;
import com.google.gson.JsonObject;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.dmzultra.client.utilities.FormNames", remap = false)
public abstract class UltraDivineNamesMixin {
    @Inject(method = "race", at = @At("HEAD"), cancellable = true, require = 0)
    private static void kaipath$sharedLabel(String race, CallbackInfoReturnable<Component> cir) {
        if ("kaipath_shared".equals(race))
            cir.setReturnValue(Component.m_237113_("Divine shared defaults (*)"));
    }

    @Inject(method = "line(Ljava/lang/String;Lcom/google/gson/JsonObject;)Lnet/minecraft/network/chat/Component;",
            at = @At("HEAD"), cancellable = true, require = 0)
    private static void kaipath$lineLabel(String ignored, JsonObject group, CallbackInfoReturnable<Component> cir) {
        // Any group JSON with kaipathLabel takes precedence over the native line name, whatever
        // the first argument is.
        if (group.has("kaipathLabel"))
            cir.setReturnValue(Component.m_237113_(group.get("kaipathLabel").getAsString()));
    }

    @Inject(method = "form", at = @At("HEAD"), cancellable = true, require = 0)
    private static void kaipath$sharedForm(String race, String lineId, String formId, CallbackInfoReturnable<Component> cir) {
        // Under race "kaipath_shared" the line id is the group itself; a failed lookup sets no
        // value, so the native name is kept unless the suffix branch below matches.
        if ("kaipath_shared".equals(race))
            DivineForms.all().stream()
                    .filter(value -> value.race().equals("*") && value.group().equals(lineId)
                            && value.id().equals(formId))
                    .findFirst()
                    .ifPresent(value -> cir.setReturnValue(Component.m_237113_(value.name())));
        // Line ids carry the group plus a suffix, so group "sun" gives line id
        // "sun_kaipath_shared"; this branch runs for any race and can overwrite a value set above.
        if (lineId != null && lineId.endsWith("_kaipath_shared"))
            DivineForms.all().stream()
                    .filter(value -> value.race().equals("*")
                            && (value.group() + "_kaipath_shared").equals(lineId) && value.id().equals(formId))
                    .findFirst()
                    .ifPresent(value -> cir.setReturnValue(Component.m_237113_(value.name())));
    }
}
