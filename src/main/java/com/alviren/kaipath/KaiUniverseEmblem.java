/*
 * Draws a universe emblem on screen: thirteen nodes on a circle with the chosen one highlighted,
 * three rotating arcs around them and the number in the centre. Universe 13 lights every node.
 * Other universes first try a DomainPlate emblem method found by reflection and draw the shapes by
 * hand when it is missing or fails. The reflective lookup is cached in static fields shared by all
 * calls. Shapes are drawn one pixel at a time with smooth edges through disk, ring and pixel.
 */
package com.alviren.kaipath;

import java.lang.reflect.Method;
import java.util.Objects;

import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

final class KaiUniverseEmblem {
    private static final int ROSE = 0xD85BA6;
    private static final int MUTED = 0x9C899B;
    /**
     * Holds null when the lookup failed or a call threw, and from then on the hand-drawn fallback
     * is used.
     */
    private static Method nativeEmblem;
    /**
     * Set on the first attempt so the lookup runs at most once, even when it fails.
     */
    private static boolean probed;

    private KaiUniverseEmblem() {
    }

    static boolean assigned(int universe) {
        // Values outside 1 to 13 draw nothing at all.
        return universe >= 1 && universe <= 13;
    }

    static double angle(int universe) {
        // Node 1 sits at -π/2, straight up on a screen whose y grows downward, and each later node
        // is 2π/13 further round.
        return -Math.PI / 2.0D + (universe - 1) * Math.PI * 2.0D / 13.0D;
    }

    static double rotation(long millis) {
        // Makes one full turn every 9000 ms; floorMod keeps the result in 0 to 2π even for
        // negative input, and 4500 ms gives π.
        return (Math.floorMod(millis, 9000L) / 9000.0D) * Math.PI * 2.0D;
    }

    static void draw(GuiGraphics g, Font font, int cx, int cy, int radius, int universe) {
        if (!assigned(universe)) {
            return;
        }
        long now = Util.m_137550_();
        // Dividing by 1.18 puts the outer arcs, drawn at r × 1.18, exactly on the requested
        // radius.
        float base = radius / 1.18F;
        if (universe == 13) {
            drawAllLit(g, cx, cy, base, now);
        } else if (!drawNative(g, cx, cy, base, universe, now)) {
            drawFallback(g, cx, cy, base, universe, now);
        }

        // The push and pop in try/finally keep the translate and scale from leaking into later
        // drawing, even if drawing throws.
        g.m_280168_().m_85836_();
        try {
            g.m_280168_().m_252880_(cx, cy, 0.0F);
            g.m_280168_().m_85841_(1.1F, 1.1F, 1.0F);
            String s = Integer.toString(universe);
            Objects.requireNonNull(font);
            // Integer division makes the offset -4, lifting the centred number.
            g.m_280137_(font, s, 0, -(9 / 2), 0xFFF3EAF5);
        } finally {
            g.m_280168_().m_85849_();
        }
    }

    private static boolean drawNative(GuiGraphics g, int cx, int cy, float radius, int universe, long now) {
        if (!probed) {
            probed = true;
            try {
                nativeEmblem = Class.forName("com.dmzultra.client.divine.DomainPlate")
                        .getMethod("emblem", GuiGraphics.class, int.class,
                                float.class, float.class, float.class, int.class, int.class, int.class, long.class);
            } catch (ReflectiveOperationException | LinkageError ignored) {
            }
        }
        if (nativeEmblem == null) {
            return false;
        }
        try {
            // The argument order must match the signature looked up above: colours, alpha 255,
            // then the current time.
            nativeEmblem.invoke(null, g, universe, (float) cx, (float) cy, radius, ROSE, MUTED, 255, now);
            return true;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // Dropping the handle after a failed call, with probed already true, sends every later
            // draw to the fallback.
            nativeEmblem = null;
            return false;
        }
    }

    private static void drawFallback(GuiGraphics g, int cx, int cy, float r, int universe, long now) {
        disk(g, cx, cy, r * 0.62F, 0xEF08070E);
        ring(g, cx, cy, r * 0.62F, r * 0.68F, 0xFFD85BA6, 0.0D, Math.PI * 2.0D, false);
        for (int n = 1; n <= 13; n++) {
            double a = angle(n);
            float x = cx + (float) Math.cos(a) * r * 0.9F;
            float y = cy + (float) Math.sin(a) * r * 0.9F;
            if (n == universe) {
                // Eight faint disks, drawn largest first, stack so the glow grows brighter toward
                // the node.
                for (int i = 8; i >= 1; i--) {
                    disk(g, x, y, r * (0.15F + i * 0.035F), 0x08D85BA6);
                }
                // Small dots from the inner ring edge (0.68) out to the node radius (0.9) form a
                // spoke to the chosen node.
                for (float t = 0.68F; t <= 0.9F; t += 0.025F) {
                    disk(g, cx + (float) Math.cos(a) * r * t, cy + (float) Math.sin(a) * r * t,
                            Math.max(0.5F, r * 0.045F), 0xFFD85BA6);
                }
                disk(g, x, y, r * 0.17F, 0xFFD85BA6);
                disk(g, x - 0.4F, y - 0.5F, r * 0.105F, 0xFFFFC5E5);
            } else {
                disk(g, x, y, r * 0.085F, 0xFF9C899B);
            }
        }
        double turn = rotation(now);
        for (int i = 0; i < 3; i++) {
            // Three one-radian arcs sit 2π/3 apart and turn together with the time.
            ring(g, cx, cy, r * 1.1F, r * 1.18F, 0xFFD85BA6,
                    turn + i * Math.PI * 2.0D / 3.0D - 0.5D, 1.0D, true);
        }
    }

    private static void drawAllLit(GuiGraphics g, int cx, int cy, float r, long now) {
        disk(g, cx, cy, r * 0.62F, 0xEF08070E);
        ring(g, cx, cy, r * 0.62F, r * 0.68F, 0xFFFF82D2, 0.0D, Math.PI * 2.0D, false);
        for (int n = 1; n <= 13; n++) {
            double a = angle(n);
            float x = cx + (float) Math.cos(a) * r * 0.9F;
            float y = cy + (float) Math.sin(a) * r * 0.9F;
            disk(g, x, y, r * 0.19F, 0x35FFFFE8);
            disk(g, x, y, r * 0.135F, 0xFFFF72D0);
            disk(g, x - 0.35F, y - 0.4F, r * 0.075F, 0xFFFFD7F1);
        }
        double turn = rotation(now);
        for (int i = 0; i < 3; i++) {
            ring(g, cx, cy, r * 1.1F, r * 1.18F, 0xFFFF82D2,
                    turn + i * Math.PI * 2.0D / 3.0D - 0.5D, 1.0D, true);
        }
    }

    private static void disk(GuiGraphics g, float cx, float cy, float radius, int color) {
        for (int y = (int) Math.floor(cy - radius - 1); y <= Math.ceil(cy + radius + 1); y++) {
            for (int x = (int) Math.floor(cx - radius - 1); x <= Math.ceil(cx + radius + 1); x++) {
                // Coverage fades over one pixel: with radius 3, a pixel centre at distance 3.0
                // gets 0.5, at 2.5 or closer it is full, and at 3.5 or beyond it is zero; the loop
                // bounds are padded by one pixel so the soft edge is not cut off.
                float coverage = (float) Math.max(0.0D,
                        Math.min(1.0D, radius + 0.5D - Math.hypot(x + 0.5D - cx, y + 0.5D - cy)));
                pixel(g, x, y, color, coverage);
            }
        }
    }

    private static void ring(GuiGraphics g, float cx, float cy, float inner, float outer,
                             int color, double start, double sweep, boolean fade) {
        for (int y = (int) Math.floor(cy - outer - 1); y <= Math.ceil(cy + outer + 1); y++) {
            for (int x = (int) Math.floor(cx - outer - 1); x <= Math.ceil(cx + outer + 1); x++) {
                double distance = Math.hypot(x + 0.5D - cx, y + 0.5D - cy);
                double coverage = Math.max(0.0D,
                        Math.min(1.0D, Math.min(distance - inner + 0.5D, outer - distance + 0.5D)));
                if (coverage == 0.0D) {
                    continue;
                }
                double a = Math.atan2(y + 0.5D - cy, x + 0.5D - cx) - start;
                // Folding into 0 to 2π relative to the start keeps Java's signed remainder from
                // giving negative angles.
                a = (a % (Math.PI * 2.0D) + Math.PI * 2.0D) % (Math.PI * 2.0D);
                if (a > sweep) {
                    continue;
                }
                // With fade on, strength falls from 1.0 at the arc's start to 0.25 at its end.
                pixel(g, x, y, color, (float) (coverage * (fade ? 0.25D + 0.75D * (1.0D - a / sweep) : 1.0D)));
            }
        }
    }

    private static void pixel(GuiGraphics g, int x, int y, int color, float coverage) {
        // The colour's own alpha is scaled by coverage, so alpha 0xEF (239) at coverage 0.5 rounds
        // to 120, and a result of 0 draws nothing.
        int alpha = Math.round((color >>> 24) * coverage);
        if (alpha > 0) {
            g.m_280509_(x, y, x + 1, y + 1, (alpha << 24) | (color & 0xFFFFFF));
        }
    }
}
