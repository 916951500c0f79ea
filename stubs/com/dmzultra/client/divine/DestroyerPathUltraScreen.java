// Stand-in for DMZ Ultra: DestroyerPathUltraScreen, Ultra's Destroyer Path screen (layout only).
package com.dmzultra.client.divine;

import com.dragonminez.client.gui.character.util.ScaledScreen;

import net.minecraft.network.chat.Component;

public class DestroyerPathUltraScreen extends ScaledScreen {
    private int left;
    private int top;
    private int sideW;
    private int columnBottom;
    private int h;

    public DestroyerPathUltraScreen() { super(Component.m_237113_("Destroyer Path")); }

    /** A 51-px header, a side column a third of the panel wide, 4 px padding. */
    @Override
    protected void m_7856_() {
        int w = Math.min(420, f_96543_ - 16);
        h = Math.min(260, f_96544_ - 12) - 4;
        left = (f_96543_ - w) / 2;
        top = (f_96544_ - h) / 2 + 51;
        sideW = w / 3;
        columnBottom = top + h - 51 - 4;
    }
}
