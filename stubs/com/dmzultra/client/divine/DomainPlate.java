// Stand-in for DMZ Ultra: DomainPlate, draws a universe's emblem.
package com.dmzultra.client.divine;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public final class DomainPlate {
    private DomainPlate() {}

    /** Renderer: only the universe number is drawn, centred on (cx, cy). */
    public static void emblem(GuiGraphics graphics, int universe, float cx, float cy, float radius, int primary,
                              int secondary, int alpha, long time) {
        graphics.m_280137_(Minecraft.m_91087_().f_91062_, Integer.toString(universe), Math.round(cx), Math.round(cy) - 4,
                (alpha & 0xff) << 24 | (primary & 0xffffff));
    }
}
