/*
 * Draws the pink-and-violet themed panels, title plates and buttons. Each shape is first offered
 * to UltraUiAccess with the kai theme, and the code draws its own layers only when that call
 * returns false. Every fallback shape is built from rounded, which stacks one-row strips for the
 * curved top and bottom and one block for the middle. panel and header draw nothing unless the
 * ClientUltraCompatState theme flag is on.
 */
package com.alviren.kaipath;

import com.alviren.kaipath.ultra.UltraUiAccess;

import net.minecraft.client.gui.GuiGraphics;

public final class UltraCreationGui {
    private UltraCreationGui() {}

    public static boolean enabled() {
        return ClientUltraCompatState.theme();
    }

    public static void rounded(GuiGraphics g, int x, int y, int w, int h, int r, int color) {
        if (w <= 0 || h <= 0) return;
        if (UltraUiAccess.fillRect(g, UltraUiAccess.kaiTheme(), x, y, w, h, color)) return;
        // Caps the radius at half the shorter side so the top and bottom curves never overlap;
        // w=10, h=6, r=12 gives r=3.
        r = Math.min(r, Math.min(w, h) / 2);
        for (int row = 0; row < r; row++) {
            double depth = r - row - 0.5D;
            // The inset is how far a circle of radius r sits in from the edge at the middle of
            // this row, rounded up. For r=4, row 0 has depth 3.5 and inset ceil(4 - sqrt(3.75)) =
            // 3, while row 3 has depth 0.5 and inset 1.
            int inset = (int) Math.ceil(r - Math.sqrt(Math.max(0, r * r - depth * depth)));
            g.m_280509_(x + inset, y + row, x + w - inset, y + row + 1, color);
            g.m_280509_(x + inset, y + h - row - 1, x + w - inset, y + h - row, color);
        }
        g.m_280509_(x, y + r, x + w, y + h - r, color);
    }

    public static void panel(GuiGraphics g, int x, int y, int w, int h) {
        if (!enabled()) return;
        if (UltraUiAccess.panel(g, UltraUiAccess.kaiTheme(), x, y, w, h)) return;
        rounded(g, x, y, w, h, 12, 0xFFEA91C3);
        rounded(g, x + 2, y + 2, w - 4, h - 4, 11, 0xFF392541);
        rounded(g, x + 5, y + 5, w - 10, h - 10, 9, 0xFF101525);
        rounded(g, x + 8, y + 8, w - 16, h - 16, 8, 0xFF191729);
        g.m_280509_(x + 20, y + 9, x + w - 20, y + 10, 0xFF7D486F);
        g.m_280509_(x + 16, y + h - 8, x + w - 16, y + h - 7, 0xFF704269);
    }

    public static void header(GuiGraphics g, int x, int y, int w) {
        if (!enabled() || w <= 0) return;
        if (UltraUiAccess.titlePlate(g, UltraUiAccess.kaiTheme(), x, y, w, 27)) return;
        rounded(g, x, y, w, 27, 10, 0xFF9B538A);
        rounded(g, x + 2, y + 2, w - 4, 23, 9, 0xFF43284E);
        rounded(g, x + 4, y + 3, w - 8, 9, 6, 0xFF684069);
        g.m_280509_(x + 14, y + 23, x + w - 14, y + 24, 0xFFFFA6C9);
    }

    public static void button(GuiGraphics g, int x, int y, int w, int h, boolean hovered, boolean active) {
        rounded(g, x, y, w, h, Math.min(9, h / 2), active ? (hovered ? 0xFFFFD6EB : 0xFFE98FBC) : 0xFF665A70);
        rounded(g, x + 2, y + 2, w - 4, h - 4, Math.min(7, (h - 4) / 2),
            active ? (hovered ? 0xFF75416F : 0xFF442C54) : 0xFF242336);
        if (active && h >= 12) {
            rounded(g, x + 7, y + 3, w - 14, 3, 1, hovered ? 0xFFF6B5DA : 0xFFAA709A);
            g.m_280509_(x + 10, y + h - 4, x + w - 10, y + h - 3, hovered ? 0xFFB773A8 : 0xFF694368);
        }
    }
}
