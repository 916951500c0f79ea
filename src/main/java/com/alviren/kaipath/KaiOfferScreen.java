/*
 * Client dialog opened from a mentor's offer packet, letting the player accept or decline Kai
 * training. Accepting sends the packet's mentor id back to the server and closes; declining only
 * closes.
 */
package com.alviren.kaipath;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class KaiOfferScreen extends Screen
{
    private final KaiNetwork.OpenKaiOfferPacket offer;

    public KaiOfferScreen(KaiNetwork.OpenKaiOfferPacket offer)
    {
        super(Component.m_237113_("Kai Mentor's Offer"));
        this.offer = offer;
    }

    @Override
    protected void m_7856_()
    {
        // Both 100-wide buttons sit around the centre with a 10-pixel gap: one spans center-105 to
        // center-5, the other center+5 to center+105.
        int center = this.f_96543_ / 2;
        int y = this.f_96544_ / 2 + 42;

        this.m_142416_(KaiButton.create(Component.m_237113_("Begin Kai Training"), button ->
        {
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.AcceptKaiPathPacket(offer.mentorId()));
            this.m_7379_();
        }, center - 105, y, 100, 20));

        this.m_142416_(KaiButton.create(Component.m_237113_("Not Yet"), button -> this.m_7379_(), center + 5, y, 100,
                20));
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick)
    {
        // The background is drawn first, then the widgets through super, then the text, so text
        // sits on top.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        int center = this.f_96543_ / 2;
        int top = this.f_96544_ / 2 - 72;
        guiGraphics.m_280653_(this.f_96547_, Component.m_237113_("Kai Mentor").m_130940_(ChatFormatting.GOLD), center,
                top, 0xFFFFFF);
        guiGraphics.m_280653_(this.f_96547_, Component.m_237113_("I sense the potential to nurture life within you."),
                center, top + 24, 0xFFFFFF);
        guiGraphics.m_280653_(this.f_96547_,
                Component.m_237113_("A Kai creates, preserves, and protects the balance of life."), center, top + 38,
                0xFFFFFF);
        // Drawn at top+76, below the question line at top+58 even though it is drawn earlier.
        guiGraphics.m_280653_(this.f_96547_, Component
                .m_237113_("Candidate office: Universe " + offer.universe()).m_130940_(ChatFormatting.GOLD), center,
                top + 76, 0xFFFFFF);
        guiGraphics.m_280653_(this.f_96547_,
                Component.m_237113_("This path is optional. Do you wish to begin your training?"), center, top + 58,
                0xFFFFFF);
    }

    @Override
    public boolean m_7043_()
    {
        return false;
    }
}
