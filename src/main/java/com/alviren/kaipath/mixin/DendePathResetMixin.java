/*
 * Chains KaiPath's divine-path reset onto DragonMineZ's player-progress reset.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.KaiService;
import com.dragonminez.common.stats.StatsData;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(StatsData.class)
public abstract class DendePathResetMixin {
    /**
     * Injected at the tail, so the KaiPath reset follows the stats reset. The amount and both
     * reset flags are received but not consulted, so any call that reaches the end of the method
     * also resets the divine path.
     */
    @Inject(method = "resetPlayerProgress(Lnet/minecraft/server/level/ServerPlayer;Ljava/lang/Integer;ZZ)V", at = @At("TAIL"))
    private void kaipath$resetCurrentDivinePath(ServerPlayer player, Integer amount, boolean resetStory, boolean resetQuests, CallbackInfo ci) {
        KaiService.resetFromDende(player);
    }
}
