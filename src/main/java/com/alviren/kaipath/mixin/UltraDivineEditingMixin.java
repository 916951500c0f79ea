/*
 * Hooks the server-side form editing handler and its reply sender. Each incoming edit goes to
 * DivineUltraForms.handle first, and the original handler runs only when that call returns false.
 * Every outgoing response is also passed to DivineUltraForms.observed before it is sent, without
 * being changed.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.DivineUltraForms;
import com.google.gson.JsonObject;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.dmzultra.utilities.FormEditing", remap = false)
public abstract class UltraDivineEditingMixin {
    @Inject(method = "handle", at = @At("HEAD"), cancellable = true, require = 0)
    private static void kaipath$nativeEdits(ServerPlayer player, int action, String path, String key,
                                            String payload, CallbackInfo ci) {
        // A true result means the edit was consumed; cancelling stops the native handler from
        // applying it a second time.
        if (DivineUltraForms.handle(player, action, path, key, payload)) ci.cancel();
    }

    @Inject(method = "send", at = @At("HEAD"), require = 0)
    private static void kaipath$viewStamp(ServerPlayer player, int responseType, JsonObject data,
                                          List<Component> errors, Component notice, CallbackInfo ci) {
        // This hook is not cancellable, so the native send always proceeds after observed returns.
        DivineUltraForms.observed(player, responseType, data);
    }
}
