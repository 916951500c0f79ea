/*
 * Shows the Divine Bond button only when the client holds a current destroyer view whose rank is
 * DESTROYER and ClientUltraCompatState reports partnership on; a missing view hides it. visibleFor
 * is the rank-and-flag test that shouldShowButton feeds.
 */
package com.alviren.kaipath;

import com.butterjaffa.noeabosses.DestroyerRank;
import com.butterjaffa.noeabosses.client.V095ClientDestroyerState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Decides when the Divine Bond button is shown and creates it. */
public final class UltraDivinePartnership {
    private UltraDivinePartnership() {
    }

    public static boolean visibleFor(DestroyerRank rank, boolean partnership) {
        return partnership && rank == DestroyerRank.DESTROYER;
    }

    public static boolean shouldShowButton() {
        V095ClientDestroyerState.View state = V095ClientDestroyerState.current();
        return state != null && visibleFor(state.rank(), ClientUltraCompatState.partnership());
    }

    public static AbstractWidget button(Screen parent, KaiMenuLayout.Rect rect) {
        // The click handler ignores its argument and builds a new DivineBondScreen with parent
        // each time it fires.
        return KaiButton.create(Component.m_237113_("Divine Bond"), ignored ->
                Minecraft.m_91087_().m_91152_(new DivineBondScreen(parent)),
                rect.x(), rect.y(), rect.width(), rect.height());
    }
}
