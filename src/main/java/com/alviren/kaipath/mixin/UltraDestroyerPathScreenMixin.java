/*
 * Adds an extra button row to a destroyer-path screen class that may not be on the classpath. One
 * injection enlarges a top-padding constant in m_7856_ so the layout leaves room, and a second
 * adds the button once that method finishes. Both steps check
 * UltraDivinePartnership.shouldShowButton, so the padding and the button appear together or not at
 * all.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.KaiMenuLayout;
import com.alviren.kaipath.UltraDivinePartnership;
import com.dragonminez.client.gui.character.util.ScaledScreen;

import net.minecraft.network.chat.Component;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Slice;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.dmzultra.client.divine.DestroyerPathUltraScreen", remap = false)
public abstract class UltraDestroyerPathScreenMixin extends ScaledScreen {
    /**
     * Shadowed layout coordinates of the target screen, read at the tail of m_7856_, so they hold
     * the values that method has already computed.
     */
    @Shadow private int left;
    @Shadow private int top;
    @Shadow private int sideW;
    @Shadow private int columnBottom;

    protected UltraDestroyerPathScreenMixin(Component title) { super(title); }

    /**
     * Only a constant 4 found after the first constant 51 and before the PUTFIELD to h is
     * replaced, so other 4s in m_7856_ keep their value.
     */
    @ModifyConstant(
        method = "m_7856_",
        constant = @Constant(intValue = 4),
        slice = @Slice(
            from = @At(value = "CONSTANT", args = "intValue=51"),
            to = @At(value = "FIELD", target = "Lcom/dmzultra/client/divine/DestroyerPathUltraScreen;h:I", opcode = Opcodes.PUTFIELD)),
        remap = false
    )
    private int kaipath$reserveDivineBondRow(int topPadding) {
        return UltraDivinePartnership.shouldShowButton()
                ? KaiMenuLayout.divineBondProfilePadding(topPadding)
                : topPadding;
    }

    /**
     * Running at TAIL means left, top, sideW and columnBottom are already set, including the
     * effect of any padding changed above.
     */
    @Inject(method = "m_7856_", at = @At("TAIL"), remap = false)
    private void kaipath$addDivineBond(CallbackInfo ci) {
        if (!UltraDivinePartnership.shouldShowButton()) return;
        this.m_142416_(UltraDivinePartnership.button(this,
            KaiMenuLayout.divineBondButton(left, top, sideW, columnBottom)));
    }
}
