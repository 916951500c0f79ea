// Stand-in for DMZ Ultra: GuidedScreen, a step-by-step screen with a footer of buttons.
package com.dmzultra.client.utilities;

import com.dmzultra.client.ui.UltraButton;
import com.dmzultra.client.ui.UltraUi;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class GuidedScreen extends Screen {
    public record Foot(Component label, UltraUi.Look look, Runnable action) {
        public static Foot of(Component label, UltraUi.Look look, Runnable action) { return new Foot(label, look, action); }
    }

    protected GuidedScreen(Component title) { super(title); }

    /** Lays the back button at the left and the forward buttons at the right of the bottom row. */
    protected void footer(Foot back, List<Foot> forward) {
        int y = f_96544_ - 28;
        if (back != null) m_142416_(new UltraButton(8, y, 80, 20, back.label(), back.look(), back.action()));
        int x = f_96543_ - 8;
        for (int i = forward.size() - 1; i >= 0; i--) {
            Foot foot = forward.get(i);
            x -= 120;
            m_142416_(new UltraButton(x, y, 116, 20, foot.label(), foot.look(), foot.action()));
        }
    }
}
