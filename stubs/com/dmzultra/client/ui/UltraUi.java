// Stand-in for DMZ Ultra: UltraUi, Ultra's themed GUI renderer (themes, looks, palette stack, frames).
package com.dmzultra.client.ui;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.gui.GuiGraphics;

/** Drawing is plain fills in the current palette; the palette stack is real. */
public final class UltraUi {
    public enum Theme {
        FORGE(0x1a1a24, 0xffd166, 0x8d99ae),
        DIVINE(0x1b1030, 0xc9a7ff, 0x7b5fd1);

        public final int tint;
        public final int accent;
        public final int secondary;

        Theme(int tint, int accent, int secondary) {
            this.tint = tint;
            this.accent = accent;
            this.secondary = secondary;
        }
    }

    public enum Look { NORMAL, ACCENT, DANGER, SELECTED, DISABLED }

    private record Palette(Theme theme, int accent, int secondary) {}

    private static final Deque<Palette> STACK = new ArrayDeque<>();
    private static Palette current = new Palette(Theme.FORGE, Theme.FORGE.accent, Theme.FORGE.secondary);

    private UltraUi() {}

    public static void pushPalette() { STACK.push(current); }

    public static void popPalette() { if (!STACK.isEmpty()) current = STACK.pop(); }

    public static void theme(Theme theme) { current = new Palette(theme, theme.accent, theme.secondary); }

    public static void colours(int accent, int secondary) { current = new Palette(current.theme, accent, secondary); }

    public static int accent() { return 0xff000000 | current.accent; }

    public static int secondary() { return 0xff000000 | current.secondary; }

    public static void panel(GuiGraphics g, Theme theme, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + h, 0xe0000000 | theme.tint);
    }

    public static void plate(GuiGraphics g, Theme theme, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + h, 0xc0000000 | theme.tint);
    }

    public static void titlePlate(GuiGraphics g, Theme theme, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + h, 0xff000000 | theme.accent);
    }

    public static void pane(GuiGraphics g, int x, int y, int w, int h) { panel(g, current.theme, x, y, w, h); }

    public static void plate(GuiGraphics g, int x, int y, int w, int h) { plate(g, current.theme, x, y, w, h); }

    public static void bar(GuiGraphics g, int x, int y, int w, int h, float fill, int colour) {
        g.m_280509_(x, y, x + w, y + h, 0xff202028);
        g.m_280509_(x, y, x + Math.round(w * Math.max(0F, Math.min(1F, fill))), y + h, colour);
    }

    public static void chip(GuiGraphics g, int x, int y, int w, int h, boolean on, boolean hovered) {
        g.m_280509_(x, y, x + w, y + h, on ? accent() : hovered ? secondary() : 0xff33333b);
    }

    /** Decorative vector shape: a renderer no-op here. */
    public static void shape(GuiGraphics g, float x1, float y1, int c1, float x2, float y2, int c2,
                             float x3, float y3, int c3, float x4, float y4, int c4) {}
}
