/*
 * After HakaiGrabService.start returns, grants a destroyer action bond to the grabbing player,
 * with the amount taken from the saved data of that player's level. With require = 0, a missing
 * target method does not fail loading.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.DivineLinkService;
import com.alviren.kaipath.KaiSavedData;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Awards the destroyer action bond when a Hakai grab starts. */
@Mixin(targets = "com.butterjaffa.noeabosses.HakaiGrabService", remap = false)
public abstract class HakaiGrabServiceMixin {

    @Inject(method = "start(Lnet/minecraft/server/level/ServerPlayer;)Z",
            at = @At("RETURN"), remap = false, require = 0)
    private static void kaipath$bondHakaiGrab(ServerPlayer p, CallbackInfoReturnable<Boolean> cir) {
        // Boolean.TRUE.equals means only a true result awards the bond; false or null give
        // nothing.
        if (Boolean.TRUE.equals(cir.getReturnValue())) {
            DivineLinkService.awardDestroyerActionBond(p, KaiSavedData.get(p.m_284548_()).bondDestroyerHakai());
        }
    }
}
