/*
 * Hooks the end of StatsData.resetPlayerProgress so that KaiPlanetEligibility.characterReset runs
 * after every character reset, clearing the planet ban and resetting the Kai profile.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.KaiPlanetEligibility;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Resets the Kai profile once a DragonMineZ character reset has finished. */
@Mixin(targets = "com.dragonminez.common.stats.StatsData", remap = false)
public abstract class KaiCharacterResetMixin {

    /**
     * TAIL placement means the Kai reset runs only after the target method's own reset work. The
     * parameters mirror the target method's signature.
     */
    @Inject(method = "resetPlayerProgress", at = @At("TAIL"))
    private void kaipath$characterReset(ServerPlayer player, Integer statPercent,
                                        boolean keepSkills, boolean restoreTail,
                                        CallbackInfo ci) {
        KaiPlanetEligibility.characterReset(player);
    }
}
