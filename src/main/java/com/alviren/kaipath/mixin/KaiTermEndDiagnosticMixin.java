/*
 * Passes every system message sent to a server player to KaiOfficeDiagnostics.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.KaiOfficeDiagnostics;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ServerPlayer.class, remap = false)
public abstract class KaiTermEndDiagnosticMixin {
    /**
     * Two method names are listed so the hook binds under either naming of the target. It only
     * observes at the head and never cancels, so the message is still sent normally.
     */
    @Inject(method = {
            "sendSystemMessage(Lnet/minecraft/network/chat/Component;Z)V",
            "m_240418_(Lnet/minecraft/network/chat/Component;Z)V"
    }, at = @At("HEAD"), remap = false)
    private void kaipath$captureTermEnd(Component message, boolean overlay, CallbackInfo callback) {
        KaiOfficeDiagnostics.capture((ServerPlayer) (Object) this, message);
    }
}
