/*
 * Overrides the Hakai aura attack multiplier in DivineCombatScaling on two paths. A HEAD injection
 * cancels hakaiMultiplier and answers from HakaiAuraConfig using the client-side shared-fate flag.
 * Inside serverMultiplier, the call to hakaiMultiplier is redirected so the shared-fate flag comes
 * from the real player instead. Both paths return 1.0 unless the aura is active and the player is
 * appointed or an apprentice.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.ClientSharedFateAbilityState;
import com.alviren.kaipath.HakaiAuraConfig;
import com.alviren.kaipath.HakaiAuraService;
import com.alviren.kaipath.SharedFateAbilityBoost;
import com.dragonminez.common.stats.StatsData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Replaces the Hakai aura attack multiplier with the configured one. */
@Mixin(targets = "com.butterjaffa.noeabosses.DivineCombatScaling", remap = false)
public abstract class HakaiAuraScalingMixin {

    @Inject(method = "hakaiMultiplier", at = @At("HEAD"), cancellable = true, remap = false)
    private static void kaipath$configuredAura(boolean active, boolean appointed, boolean apprentice,
                                               CallbackInfoReturnable<Double> result) {
        // The signature carries no player, so the shared-fate flag is read from
        // ClientSharedFateAbilityState.
        result.setReturnValue(active && (appointed || apprentice)
                ? HakaiAuraService.attackMultiplier(active, appointed, apprentice,
                                                    HakaiAuraConfig.ATTACK.get(),
                                                    ClientSharedFateAbilityState.active())
                : 1.0);
    }

    /**
     * Besides the three booleans of the redirected call, the handler receives serverMultiplier's
     * own Player and StatsData arguments.
     */
    @Redirect(
            method = "serverMultiplier",
            at = @At(value = "INVOKE",
                     target = "Lcom/butterjaffa/noeabosses/DivineCombatScaling;"
                            + "hakaiMultiplier(ZZZ)D"), remap = false)
    private static double kaipath$playerAura(boolean active, boolean appointed, boolean apprentice,
                                             Player player, StatsData stats) {
        // Same gate as the HEAD path. For example, active=true with appointed and apprentice both
        // false gives 1.0 without consulting the service.
        if (!active || (!appointed && !apprentice)) return 1.0;
        // The boost counts only for a ServerPlayer; any other Player passes false.
        return HakaiAuraService.attackMultiplier(
                active, appointed, apprentice, HakaiAuraConfig.ATTACK.get(),
                player instanceof ServerPlayer sp && SharedFateAbilityBoost.active(sp));
    }
}
