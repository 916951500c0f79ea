/*
 * Injects at the start of DeepSpaceEvents.grantDestructionRewards so that each destroyed planet is
 * passed to KaiPlanetEligibility.recordDestruction before any rewards are granted.
 */
package com.alviren.kaipath.mixin;

import com.butterjaffa.noeabosses.entity.DeepSpacePlanetEntity;
import com.alviren.kaipath.KaiPlanetEligibility;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Records a planet destroyed by a player before its rewards are granted. */
@Mixin(targets = "com.butterjaffa.noeabosses.DeepSpaceEvents", remap = false)
public abstract class KaiPlanetDestructionMixin {

    @Inject(method = "grantDestructionRewards", at = @At("HEAD"))
    private static void kaipath$planetDestroyed(ServerPlayer player,
                                                DeepSpacePlanetEntity planet,
                                                CallbackInfo ci) {
        // Every destroyed body is forwarded unfiltered, because recordDestruction drops the kinds
        // that are not planets. Any office revocation and ban message therefore happen ahead of
        // the reward code.
        KaiPlanetEligibility.recordDestruction(player, planet.getPlanetId(),
                planet.getBodyKind());
    }
}
