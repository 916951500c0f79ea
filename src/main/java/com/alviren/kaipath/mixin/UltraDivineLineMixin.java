/*
 * Adds a divine path choice to a form creation wizard. Four per-screen fields hold the choice: the
 * path (starting as "native"), a catalogue stamp, and stack and all-races flags. buildWhat adds
 * rows that read and write these through getter and setter lambdas. Once the path is anything
 * other than "native", buildStrength is replaced, the request JSON gains four kaipath properties
 * and the summary gets an extra note; leaving it at "native" keeps every native step unchanged.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.DivineUltraClient;
import com.google.gson.JsonObject;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.dmzultra.client.utilities.FormLineScreen", remap = false)
public abstract class UltraDivineLineMixin {
    /**
     * "native" marks that no divine path is chosen, and every later hook compares against it.
     */
    @Unique private String kaipath$path = "native";
    @Unique private String kaipath$stamp;
    @Unique private boolean kaipath$stack;
    @Unique private boolean kaipath$allRaces;

    @Inject(method = "buildWhat", at = @At("HEAD"), require = 0)
    private void kaipath$pathChoice(CallbackInfo ci) {
        // The stamp is taken only on the first buildWhat, so later rebuilds keep it and request
        // sends that same value.
        if (kaipath$stamp == null) kaipath$stamp = DivineUltraClient.catalogueStamp();
        // Getter and setter lambdas let DivineUltraClient read and change these @Unique fields
        // without direct access to them.
        DivineUltraClient.wizardRows(this, () -> kaipath$path, value -> kaipath$path = value,
                () -> kaipath$stack, value -> kaipath$stack = value,
                () -> kaipath$allRaces, value -> kaipath$allRaces = value);
    }

    @Inject(method = "buildStrength", at = @At("HEAD"), cancellable = true, require = 0)
    private void kaipath$energyControls(CallbackInfo ci) {
        if (kaipath$path.equals("native")) return;
        // For a divine path the native strength step is cancelled and
        // DivineUltraClient.wizardStrength builds it instead.
        DivineUltraClient.wizardStrength(this);
        ci.cancel();
    }

    @Inject(method = "request", at = @At("RETURN"), require = 0)
    private void kaipath$creationType(CallbackInfoReturnable<JsonObject> cir) {
        if (kaipath$path.equals("native")) return;
        // The returned object is changed in place, so the caller receives the request with the
        // extra properties.
        cir.getReturnValue().addProperty("kaipathPath", kaipath$path);
        cir.getReturnValue().addProperty("kaipathStack", kaipath$stack);
        cir.getReturnValue().addProperty("kaipathAllRaces", kaipath$allRaces);
        cir.getReturnValue().addProperty("kaipathStamp", kaipath$stamp);
    }

    @Inject(method = "buildSummary", at = @At("RETURN"), require = 0)
    private void kaipath$summary(CallbackInfo ci) {
        if (kaipath$path.equals("native")) return;
        // Called at RETURN, after the native summary has been built, so the note is added on top
        // of it.
        DivineUltraClient.call(this, "note",
                Component.m_237113_("Divine " + kaipath$path + (kaipath$stack ? " stack" : " main")
                        + " group. Amounts in this summary are activation energy, replacing native TP unlock"
                        + " prices. Earned path/rank requirements still apply."),
                0xFFFFD080);
    }
}
