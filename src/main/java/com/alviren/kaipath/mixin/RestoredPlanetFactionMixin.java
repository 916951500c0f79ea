/*
 * Hooks both overloads of DeepSpaceEncounterService.factionForBody at RETURN. The original faction
 * is computed first, then replaced whenever RestorationService holds a faction for that planet id.
 */
package com.alviren.kaipath.mixin;

import com.butterjaffa.noeabosses.DeepSpaceEncounterService;
import com.alviren.kaipath.RestorationService;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Overrides a body's faction with the one recorded for a restored planet. */
@Mixin(value = DeepSpaceEncounterService.class, remap = false)
public abstract class RestoredPlanetFactionMixin {

    @Inject(method = "factionForBody(JIJI)I", at = @At("RETURN"), cancellable = true)
    private static void kaipath$restoredFaction(long seed, int bodyKind, long planetId, int palette,
                                               CallbackInfoReturnable<Integer> cir) {
        Integer faction = RestorationService.restoredFaction(planetId);
        // A null lookup means no faction was recorded, so the original return value stands.
        if (faction != null) cir.setReturnValue(faction);
    }

    /**
     * The three-argument overload has no palette argument. It applies the same planet-id lookup,
     * so both call paths agree for restored planets.
     */
    @Inject(method = "factionForBody(JIJ)I", at = @At("RETURN"), cancellable = true)
    private static void kaipath$restoredFactionLegacy(long seed, int bodyKind, long planetId,
                                                     CallbackInfoReturnable<Integer> cir) {
        Integer faction = RestorationService.restoredFaction(planetId);
        if (faction != null) cir.setReturnValue(faction);
    }
}
