/*
 * Redirects a form browser screen to this mod's divine form data for groups that DivineUltraForms
 * owns. select moves groups whose target race is "*" into a "*stack" race section. about and
 * formDetail replace their text with requirement summaries taken from DivineUltraForms.effective
 * over the DivineFormAdmin snapshot. Each hook returns early and lets the original method run when
 * the group is not owned or no definition fits.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.DivineFormAdmin;
import com.alviren.kaipath.DivineForms;
import com.alviren.kaipath.DivineUltraClient;
import com.alviren.kaipath.DivineUltraForms;
import com.google.gson.JsonObject;

import java.util.List;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.dmzultra.client.utilities.FormBrowserScreen", remap = false)
public abstract class UltraDivineBrowserMixin {
    @Inject(method = "select", at = @At("HEAD"), cancellable = true, require = 0)
    private void kaipath$sharedSection(String race, String group, String form, CallbackInfo ci) {
        // The race check stops a loop: the re-issued select arrives with race "*stack", fails this
        // test and falls through to the original method.
        if (DivineUltraForms.owns(group) && DivineUltraForms.target(group).race().equals("*")
                && !"*stack".equals(race)) {
            DivineUltraClient.call(this, "select", "*stack", group, form);
            ci.cancel();
        }
    }

    @Inject(method = "about", at = @At("HEAD"), cancellable = true, require = 0)
    private void kaipath$requirements(CallbackInfoReturnable<Component> cir) {
        // With no shadow fields, groupPath and form are read by name through
        // DivineUltraClient.field.
        String group = (String) DivineUltraClient.field(this, "groupPath");
        if (!DivineUltraForms.owns(group)) return;
        List<DivineForms.Definition> values = DivineUltraForms.effective(DivineFormAdmin.snapshot(),
                DivineUltraForms.target(group));
        String selected = (String) DivineUltraClient.field(this, "form");
        // If the selected id matches nothing, the first effective definition is described instead;
        // with an empty list the result is null and the original about runs.
        DivineForms.Definition definition = values.stream().filter(value -> value.id().equals(selected)).findFirst()
                .orElse(values.isEmpty() ? null : values.get(0));
        if (definition == null) return;
        // With cost 10, drain 2 and 600 mastery seconds, the text reads "<group> — <path>, earned
        // <rank>; 10 <resource> activation + 2/s; full mastery 600 active seconds.", with "
        // Disabled." appended only for disabled definitions.
        cir.setReturnValue(Component.m_237113_(definition.groupName() + " — " + definition.path() + ", earned "
                + definition.rank() + "; " + definition.activationCost() + " " + definition.resource()
                + " activation + " + definition.drain() + "/s; full mastery "
                + definition.masterySeconds() + " active seconds."
                + (definition.enabled() ? "" : " Disabled.")));
    }

    @Inject(method = "formDetail", at = @At("HEAD"), cancellable = true, require = 0)
    private void kaipath$rowRequirements(JsonObject group, int row, CallbackInfoReturnable<Component> cir) {
        String path = DivineForms.text(group, "path", "");
        if (!DivineUltraForms.owns(path)) return;
        List<DivineForms.Definition> values = DivineUltraForms.effective(DivineFormAdmin.snapshot(),
                DivineUltraForms.target(path));
        // A negative or too-large row, which includes every row when the list is empty, leaves the
        // original formDetail result in place.
        if (row < 0 || row >= values.size()) return;
        DivineForms.Definition definition = values.get(row);
        cir.setReturnValue(Component.m_237113_((definition.enabled() ? "" : "[Disabled] ") + definition.rank()
                + " · " + definition.activationCost() + " " + definition.resource() + " + " + definition.drain()
                + "/s"));
    }
}
