/*
 * Confirmation dialog for leaving the Kai path. Confirm sends a RequestResignPacket to the server
 * and then calls m_91152_ with null. Cancel and m_7379_ both hand the display back to the parent
 * screen captured at construction. m_88315_ draws two centred warning lines, and the superclass
 * call then draws the buttons.
 */
package com.alviren.kaipath;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ResignConfirmScreen extends Screen {
    private final Screen parent;

    public ResignConfirmScreen(Screen parent) {
        super(Component.m_237113_("Resign Kai Path"));
        this.parent = parent;
    }

    protected void m_7856_() {
        // Buttons are 240 wide, so starting at half of f_96543_ minus 120 centres them. Cancel
        // sits 28 below Confirm, which leaves an 8-pixel gap under the 20-high Confirm button.
        int x = this.f_96543_ / 2 - 120;
        int y = this.f_96544_ / 2 + 18;
        this.m_142416_(KaiButton.create(Component.m_237113_("Confirm Resignation"), b -> {
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestResignPacket());
            this.f_96541_.m_91152_(null);
        }, x, y, 240, 20));
        this.m_142416_(KaiButton.create(Component.m_237113_("Cancel"), b -> this.m_7379_(), x, y + 28, 240, 20));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);
        g.m_280137_(this.f_96547_, "Resign from the Kai Path?", this.f_96543_ / 2, this.f_96544_ / 2 - 45, -22839);
        g.m_280137_(this.f_96547_, "Your Kai position and progression will be cleared.", this.f_96543_ / 2,
                this.f_96544_ / 2 - 22, -1446411);
        super.m_88315_(g, mx, my, pt);
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(this.parent);
    }

    public boolean m_7043_() {
        return false;
    }
}
