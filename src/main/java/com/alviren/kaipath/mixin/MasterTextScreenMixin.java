/*
 * Adds a button to DragonMineZ's master dialogue screen that asks the server for the Kai path, but
 * only when that screen belongs to the old Kai master.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.KaiButton;
import com.alviren.kaipath.KaiNetwork;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.dragonminez.client.gui.MasterTextScreen", remap = false)
public abstract class MasterTextScreenMixin extends Screen {
    /**
     * Shadowed from the target screen; it is read only to pick which master's dialogue is open.
     */
    @Shadow
    @Final
    private String masterName;

    protected MasterTextScreenMixin(Component title) {
        super(title);
    }

    /**
     * Runs at the tail of the screen's m_7856_ method, so the button is added after the screen's
     * own widgets.
     */
    @Inject(method = "m_7856_", at = @At("TAIL"), remap = false)
    private void kaipath$addOldKaiChoice(CallbackInfo ci) {
        // The case-insensitive match means "OldKai" or "OLDKAI" also gets the button.
        if (!"oldkai".equalsIgnoreCase(masterName)) return;
        // The x position is offset 30 right of centre. Example: a width of 320 gives x = 190. The
        // 20-tall button then sits 3 above the bottom edge.
        int x = this.f_96543_ / 2 + 30;
        int y = this.f_96544_ - 23;
        // Pressing it only sends a RequestOldKaiPathPacket; any decision is left to the server.
        this.m_142416_(KaiButton.create(Component.m_237113_("DMZ Ultra: Kai Path"),
                b -> KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestOldKaiPathPacket()), x, y, 90, 20));
    }
}
