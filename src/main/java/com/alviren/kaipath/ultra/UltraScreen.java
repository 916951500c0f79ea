/*
 * Base screen that paints a themed backdrop and panel, then its regular widgets inside the theme,
 * then any list the theme layer could not supply as a widget, as plain clipped text rows. The
 * theme is fixed at construction and passed to every UltraUiAccess call.
 */
package com.alviren.kaipath.ultra;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Convenience base for UltraUI-styled Kai screens. Applies the active theme to
 * the background panel and buttons. Lists are drawn as plain text rows when
 * UltraUI returns no native list widget.
 */
@OnlyIn(Dist.CLIENT)
public abstract class UltraScreen extends Screen {

    private final Object theme;
    /**
     * Holds lists whose widget came back as something other than an AbstractWidget; m_88315_ draws
     * them every frame.
     */
    private final List<FallbackList> fallbackLists = new ArrayList<>();

    protected UltraScreen(Component title) {
        this(title, UltraUiAccess.forgeTheme());
    }

    protected UltraScreen(Component title, Object theme) {
        super(title == null ? Component.m_237119_() : title);
        this.theme = theme;
    }

    protected final Object theme() {
        return theme;
    }

    protected final void addThemedButton(int x, int y, int w, int h, String label, Runnable press) {
        this.m_142416_((AbstractWidget) UltraUiAccess.button(x, y, w, h, label, press, theme));
    }

    protected final void addThemedList(int x, int y, int w, int h, List<String> rows) {
        GuiEventListener widget = UltraUiAccess.list(x, y, w, h, rows, theme);
        if (widget instanceof AbstractWidget nativeList) {
            this.m_142416_(nativeList);
        } else {
            // Rows are copied once, so later edits to the caller's list do not show; null becomes
            // empty, and List.copyOf throws NullPointerException on a null row.
            fallbackLists.add(new FallbackList(x, y, w, h, rows == null ? List.of() : List.copyOf(rows)));
        }
    }

    @Override
    protected void m_169413_() {
        super.m_169413_();
        // Emptied together with the superclass reset, so lists added again afterwards are not
        // drawn twice.
        fallbackLists.clear();
    }

    @Override
    public void m_280273_(GuiGraphics g) {
        int bg = UltraUiAccess.backgroundColor(theme);
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, bg);
        // Inset by 8 on each side and floored at 1, so a value of 10 gives size 1 instead of -6.
        UltraUiAccess.panel(g, theme, 8, 8, Math.max(1, this.f_96543_ - 16), Math.max(1, this.f_96544_ - 16));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float tick) {
        // The backdrop goes first so widgets and fallback rows paint over it.
        m_280273_(g);
        UltraUiAccess.themed(theme, () -> super.m_88315_(g, mouseX, mouseY, tick));
        for (FallbackList list : fallbackLists) {
            g.m_280588_(list.x, list.y, list.x + list.w, list.y + list.h);
            int rowY = list.y;
            for (String row : list.rows) {
                // Stops before a 9-high row would cross the bottom edge: with y 0 and h 40, rows
                // land at 0, 12 and 24, and the next at 36 is skipped because 45 exceeds 40.
                if (rowY + 9 > list.y + list.h) {
                    break;
                }
                g.m_280488_(this.f_96547_, this.f_96547_.m_92834_(row, list.w), list.x, rowY, 0xFFE8E8E8);
                rowY += 12;
            }
            g.m_280618_();
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private record FallbackList(int x, int y, int w, int h, List<String> rows) {
    }
}
