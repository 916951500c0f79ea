/*
 * Both hooks make the same call, passing the match instance and the server while ignoring the
 * level and abort reason. So AngelSparring sees each match after the original method has finished.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.AngelSparring;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lets Angel sparring follow DMZ Ultra arena matches after each tick and abort. */
@Pseudo @Mixin(targets = "com.dmzultra.arena.v2.Match", remap = false)
public abstract class UltraAngelSparringMixin {
    @Inject(method = "tick", at = @At("RETURN"), require = 0)
    private void kaipath$track(ServerLevel level,
                               MinecraftServer server, CallbackInfo ci) {
        AngelSparring.track(this, server);
    }

    /**
     * Also hooked at RETURN, so track sees the match as abort left it. require = 0 on both hooks
     * lets loading continue if either method is absent.
     */
    @Inject(method = "abort", at = @At("RETURN"), require = 0)
    private void kaipath$abort(ServerLevel level,
                               MinecraftServer server, String reason, CallbackInfo ci) {
        AngelSparring.track(this, server);
    }
}
