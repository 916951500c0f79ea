/*
 * Adds a Divine Link panel to DestroyerPathScreen. After m_7856_ finishes, the mixin asks the
 * server for link data. After each m_88315_ call, it draws five text lines from
 * ClientDivineLinkState at 0.80 scale, but only while that state is visible.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.ClientDivineLinkState;
import com.alviren.kaipath.KaiNetwork;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.butterjaffa.noeabosses.client.DestroyerPathScreen", remap = false)
public abstract class DestroyerPathScreenMixin {

    @Inject(method = "m_7856_", at = @At("TAIL"), remap = false)
    private void kaipath$request(CallbackInfo ci) {
        KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestDivineLinkPacket());
    }

    @Inject(method = "m_88315_", at = @At("TAIL"), remap = false)
    private void kaipath$render(GuiGraphics g, int mx, int my, float partial, CallbackInfo ci) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn until the font and the current screen exist and the link state is
        // visible.
        if (mc.f_91062_ == null || mc.f_91080_ == null || !ClientDivineLinkState.visible()) return;
        int left = (mc.f_91080_.f_96543_ / 2) - 360;
        int top = (mc.f_91080_.f_96544_ / 2) - 350;
        // The panel sits at a fixed offset from the screen center: x = width/2 + 70 and y =
        // height/2 - 140.
        int x = left + 430, y = top + 210;
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_85841_(0.80F, 0.80F, 1.0F);
        // Coordinates are divided by the 0.80 scale so the scaled text still lands at x,y; for
        // example, x = 500 becomes 625.
        int sx = Math.round(x / 0.80F);
        int sy = Math.round(y / 0.80F);
        String kai = ClientDivineLinkState.supremeKai();
        // A name longer than 18 characters is cut to 15 characters plus three dots, which keeps it
        // at 18.
        if (kai.length() > 18) kai = kai.substring(0, 15) + "...";
        g.m_280056_(mc.f_91062_, "DIVINE LINK", sx, sy, 0xFFCC8CFF, false);
        g.m_280056_(mc.f_91062_, "Supreme Kai: " + kai, sx, sy + 13, 0xFFD9E1EF, false);
        g.m_280056_(mc.f_91062_, "Divine Bond: " + ClientDivineLinkState.bond() + "/100", sx, sy + 26, 0xFFFFA6CF, false);
        g.m_280056_(mc.f_91062_, "Life Link: " + (ClientDivineLinkState.life() ? "Active" : "Inactive"), sx, sy + 39, 0xFFD9E1EF, false);
        g.m_280056_(mc.f_91062_, "Shared Fate: " + (ClientDivineLinkState.shared() ? "Active" : "Not yet established"), sx, sy + 52, 0xFFD9E1EF, false);
        pose.m_85849_();
    }
}
