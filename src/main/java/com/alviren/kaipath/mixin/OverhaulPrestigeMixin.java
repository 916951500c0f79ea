/*
 * Calls OverhaulPrestigeCompat.prestigeCommitted for a player right after the prestige service's
 * tryPrestige stores the new prestige count.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.OverhaulPrestigeCompat;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo @Mixin(targets = "com.dmzrevamp.revamp.prestige.PrestigeService", remap = false)
public abstract class OverhaulPrestigeMixin {
    /**
     * Shifted after the setCount call, so the hook fires only on runs that reach that call.
     * require = 0 lets the mixin load even if no such call is found.
     */
    @Inject(method = "tryPrestige(Lnet/minecraft/server/level/ServerPlayer;)V", require = 0, at = @At(value = "INVOKE", target = "Lcom/dmzrevamp/revamp/prestige/PrestigeSystem;setCount(Lcom/dragonminez/common/stats/StatsData;I)V", shift = At.Shift.AFTER))
    private static void kaipath$resetAfterCommittedPrestige(ServerPlayer player, CallbackInfo ci) {
        OverhaulPrestigeCompat.prestigeCommitted(player);
    }
}
