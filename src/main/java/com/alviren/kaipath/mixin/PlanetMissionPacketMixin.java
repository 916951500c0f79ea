/*
 * Changes how mission packets describe planets that RestorationClientState reports as restored.
 * The faction accessor and the objective accessor of PlanetMissionPacket are each cancelled at
 * HEAD for such planets. For any other planet, the original accessors run unchanged.
 */
package com.alviren.kaipath.mixin;

import com.butterjaffa.noeabosses.PlanetMissionPacket;
import com.alviren.kaipath.RestorationClientState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Shows restored planets as inhabited in their mission data. */
@Mixin(value = PlanetMissionPacket.class, remap = false)
public abstract class PlanetMissionPacketMixin {

    @Inject(method = "faction", at = @At("HEAD"), cancellable = true, remap = false)
    private void kaipath$restoredSurfaceWorldIsInhabited(CallbackInfoReturnable<Integer> cir) {
        PlanetMissionPacket self = (PlanetMissionPacket)(Object)this;
        // For a restored planet, faction reports 1 whatever the packet itself holds.
        if (RestorationClientState.isRestored(self.id())) cir.setReturnValue(1);
    }

    @Inject(method = "objective", at = @At("HEAD"), cancellable = true, remap = false)
    private void kaipath$restoredWorldObjective(CallbackInfoReturnable<String> cir) {
        PlanetMissionPacket self = (PlanetMissionPacket)(Object)this;
        // The objective is replaced only when the mission is inactive, so an active mission on a
        // restored planet keeps its own objective text.
        if (RestorationClientState.isRestored(self.id()) && !self.active())
            cir.setReturnValue("Inhabited world");
    }
}
