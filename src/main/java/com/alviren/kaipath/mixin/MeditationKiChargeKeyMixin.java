/*
 * Makes the ki charge key read as released on the client while ClientMeditationChargeState says
 * charging is blocked.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.ClientMeditationChargeState;
import com.dragonminez.client.util.KeyBinds;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Reports the ki charge key as not held while meditation blocks charging. */
@Mixin(KeyMapping.class)
public abstract class MeditationKiChargeKeyMixin {
    /**
     * The comparison is by identity with KeyBinds.KI_CHARGE, so every other key mapping runs the
     * original method. For the charge key, while charging is blocked, false is returned and the
     * original is skipped.
     */
    @Inject(method = "m_90857_", at = @At("HEAD"), cancellable = true, remap = false)
    private void kaipath$disableChargeWhileMeditating(CallbackInfoReturnable<Boolean> cir) {
        if ((Object) this == KeyBinds.KI_CHARGE && ClientMeditationChargeState.blocked())
            cir.setReturnValue(false);
    }
}
