/*
 * Static facade that forwards every widget, theme and drawing request to UltraWidgetReflect and
 * keeps no state of its own. Theme objects are opaque here: forgeTheme or kaiTheme hands one out
 * and the caller passes it back into later calls. Overloads without a theme fill in forgeTheme,
 * and each named drawing helper selects a primitive by passing a string key, followed by its own
 * arguments, to a single draw method. Drawing helpers return that draw call's boolean, except that
 * fillRect answers true for empty sizes without drawing.
 */
package com.alviren.kaipath.ultra;

import com.alviren.kaipath.ultra.internal.UltraWidgetReflect;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Safe UltraUI access for Kai modules. All calls go through
 * {@link UltraWidgetReflect}.
 */
@OnlyIn(Dist.CLIENT)
public final class UltraUiAccess {

    private UltraUiAccess() {
    }

    public static void probe() {
        UltraWidgetReflect.probe();
    }

    public static boolean isAvailable() {
        return UltraWidgetReflect.isAvailable();
    }

    public static Object forgeTheme() {
        return UltraWidgetReflect.forgeTheme();
    }

    public static Object kaiTheme() {
        return UltraWidgetReflect.kaiTheme();
    }

    public static int backgroundColor(Object theme) {
        return UltraWidgetReflect.backgroundColor(theme);
    }

    /** Themed UltraUI button widget. */
    public static GuiEventListener button(int x, int y, int w, int h, String label, Runnable press, Object theme) {
        return UltraWidgetReflect.button(x, y, w, h, label, press, theme);
    }

    /** Button style passed on to UltraUI. */
    public enum ButtonStyle {
        NORMAL,
        CONFIRM,
        DANGER,
        DIM,
        SELECTED;

        public static ButtonStyle fromJson(String raw) {
            // Matching is exact and case-sensitive: null is read as "normal", and any unmatched
            // text such as "Danger" or "selected" also gives NORMAL, so SELECTED is never returned
            // here.
            return switch (raw == null ? "normal" : raw) {
                case "confirm" -> CONFIRM;
                case "danger" -> DANGER;
                case "dim" -> DIM;
                default -> NORMAL;
            };
        }
    }

    public static GuiEventListener button(int x, int y, int w, int h, String label, Runnable press, Object theme, ButtonStyle style) {
        return UltraWidgetReflect.button(x, y, w, h, label, press, theme, style);
    }

    public static GuiEventListener button(
            int x, int y, int w, int h, String label, Runnable press, Object theme, ButtonStyle style, int padding) {
        return UltraWidgetReflect.button(x, y, w, h, label, press, theme, style, padding);
    }

    public static GuiEventListener button(int x, int y, int w, int h, String label, Runnable press) {
        // The default theme is fetched again on each call rather than cached.
        return button(x, y, w, h, label, press, forgeTheme());
    }

    /** Themed UltraUI list widget. */
    public static GuiEventListener list(int x, int y, int w, int h, List<String> rows, Object theme) {
        return UltraWidgetReflect.list(x, y, w, h, rows, theme);
    }

    public static GuiEventListener list(int x, int y, int w, int h, List<String> rows) {
        return list(x, y, w, h, rows, forgeTheme());
    }

    public static boolean panel(GuiGraphics g, Object theme, int x, int y, int w, int h) {
        return UltraWidgetReflect.draw("panel", g, theme, x, y, w, h);
    }

    public static boolean plate(GuiGraphics g, Object theme, int x, int y, int w, int h) {
        return UltraWidgetReflect.draw("plate", g, theme, x, y, w, h);
    }

    public static boolean titlePlate(GuiGraphics g, Object theme, int x, int y, int w, int h) {
        return UltraWidgetReflect.draw("titlePlate", g, theme, x, y, w, h);
    }

    public static boolean bar(GuiGraphics g, Object theme, int x, int y, int w, int h, float progress, int color) {
        return UltraWidgetReflect.draw("bar", g, theme, x, y, w, h, progress, color);
    }

    public static boolean chip(GuiGraphics g, Object theme, int x, int y, int w, int h, boolean active) {
        // The active flag is forwarded, followed by a constant false as the last argument.
        return UltraWidgetReflect.draw("chip", g, theme, x, y, w, h, active, false);
    }

    /** Fills a rectangle through the UltraUI shape primitive, one coloured corner at a time. */
    public static boolean fillRect(GuiGraphics g, Object theme, int x, int y, int w, int h, int color) {
        // A zero or negative width or height draws nothing and still reports success.
        if (w <= 0 || h <= 0) {
            return true;
        }
        // Corners go clockwise from the top-left, each with the same colour; for x 2, y 3, w 4, h
        // 5 the points are (2,3), (6,3), (6,8) and (2,8).
        return UltraWidgetReflect.draw(
                "shape",
                g,
                theme,
                (float) x,
                (float) y,
                color,
                (float) (x + w),
                (float) y,
                color,
                (float) (x + w),
                (float) (y + h),
                color,
                (float) x,
                (float) (y + h),
                color);
    }

    /** @deprecated Use {@link #fillRect}. */
    @Deprecated
    public static boolean round(GuiGraphics g, Object theme, int x, int y, int w, int h, int color) {
        // Kept only as a pass-through, so both names draw the same rectangle.
        return fillRect(g, theme, x, y, w, h, color);
    }

    public static void themed(Object theme, Runnable draw) {
        UltraWidgetReflect.themed(theme, draw);
    }
}
