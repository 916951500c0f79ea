/*
 * Merges KaiPath's preview meshes, colours and part data into each look that Ultra's FormParts.of
 * returns. @Pseudo lets the mixin load even when that target class is absent.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.ultra.consumers.legacymechanics.BodyPartPreview;

import java.util.Set;

import net.minecraft.client.player.AbstractClientPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Merges KaiPath's preview meshes, colours and part data into the look
 * returned by DMZ Ultra's form parts.
 */
@Pseudo
@Mixin(targets = "com.dmzultra.client.forms.FormParts", remap = false)
public abstract class FormPartsPreviewMixin {
    /**
     * The return type is Object because the look type is referenced only by its name. The look
     * built by the original method is handed to mergeLook, and mergeLook's result replaces it.
     */
    @Inject(
            method = "of(Lnet/minecraft/client/player/AbstractClientPlayer;)Lcom/dmzultra/client/forms/FormParts$Look;",
            at = @At("RETURN"), cancellable = true, remap = false)
    private static void kaipath$previewParts(
            AbstractClientPlayer player, CallbackInfoReturnable<Object> result) {
        // All three preview inputs are looked up from the player on every call; none of them is
        // cached here.
        Set<String> extra = BodyPartPreview.meshesFor(player);
        result.setReturnValue(BodyPartPreview.mergeLook(
                result.getReturnValue(), extra, BodyPartPreview.colorsFor(player),
                BodyPartPreview.partsJsonFor(player)));
    }
}
