/*
 * Lets the player pick what life repopulates a world. There is one button per code in FACTIONS;
 * each sends a SelectRestorationFactionPacket and then closes through m_7379_. Another button
 * opens CreationSelectScreen with this screen as parent and true. m_88315_ draws a centred panel
 * through UltraCreationGui when that is enabled, or otherwise as a filled rectangle with a left
 * strip and a top strip, and then adds the title lines.
 */
package com.alviren.kaipath;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class RestorationChoiceScreen extends Screen {

    /**
     * These are the faction codes in top-to-bottom button order, and
     * RestorationService.restorationLabel supplies each label.
     */
    private static final int[] FACTIONS = { 1, 0, 2 };

    public RestorationChoiceScreen() {
        super(Component.m_237113_(("Restoration")));
    }

    protected void m_7856_() {
        // The width is capped at 290 and shrinks on narrow screens to leave 16 pixels on each
        // side. For example, a width of 250 gives w = 218 and x = 16.
        int w = Math.min(290, this.f_96543_ - 32);
        int x = (this.f_96543_ - w) / 2;
        int y = this.f_96544_ / 2 - 48;
        for (int faction : FACTIONS) {
            String label = RestorationService.restorationLabel(faction);
            this.m_142416_(KaiButton.create(Component.m_237113_((label)), b -> {
                KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SelectRestorationFactionPacket(faction));
                m_7379_();
            }, x, y, w, 20));
            y += 24;
        }
        this.m_142416_(KaiButton.create(Component.m_237113_(("Choose Mob…")),
                b -> this.f_96541_.m_91152_(new CreationSelectScreen(this, true)), x, y, w, 20));
        y += 24;
        this.m_142416_(KaiButton.create(Component.m_237113_(("Cancel")), b -> m_7379_(), x, y + 5, w, 20));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);
        // The panel is 320 by 190 around the centre, clamped to stay 4 pixels inside the sides and
        // 2 pixels inside the top and bottom.
        int left = Math.max(4, this.f_96543_ / 2 - 160);
        int right = Math.min(this.f_96543_ - 4, this.f_96543_ / 2 + 160);
        int top = Math.max(2, this.f_96544_ / 2 - 90);
        int bottom = Math.min(this.f_96544_ - 2, this.f_96544_ / 2 + 100);
        if (UltraCreationGui.enabled())
            UltraCreationGui.panel(g, left, top, right - left, bottom - top);
        else
            g.m_280509_(left, top, right, bottom, -267249110);
        if (!UltraCreationGui.enabled())
            g.m_280509_(left, top, left + 4, bottom, -24635);
        if (!UltraCreationGui.enabled())
            g.m_280509_(left, top, right, top + 3, -24635);
        g.m_280137_(this.f_96547_, ("Choose the life that will inhabit this world"), this.f_96543_ / 2, top + 14, -11548);
        g.m_280137_(this.f_96547_, ("Supreme Kai Restoration"), this.f_96543_ / 2, top + 29, -1446411);
        super.m_88315_(g, mx, my, pt);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
