package com.alviren.kaipath.ultra.consumers.legacymechanics;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * PURE (no Minecraft imports — unit-testable) helper for the DMZ-on-ultra
 * bridge: buttons marked with the opt-in {@code "footer": true} flag are
 * pinned to the bottom of the panel, inside a reserved band that scrolled
 * content does not enter.
 */
public final class UltraBridgeFooter {
    /** A small close lane below the footer row. */
    public static final int DEFAULT_CLOSE_BAND_PX = 28;

    private UltraBridgeFooter() {
    }

    /** True when a DMZ gui.json button entry carries the explicit footer flag. */
    public static boolean isFooter(JsonObject button) {
        // A missing, non-primitive or unreadable flag counts as not a footer.
        try {
            return button != null
                    && button.has("footer")
                    && button.get("footer").isJsonPrimitive()
                    && button.get("footer").getAsBoolean();
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Height reserved at the panel bottom: the close band alone without footer
     * buttons, otherwise the close band plus the tallest footer button and the gap.
     */
    public static int footerReservePx(JsonArray buttons, int defaultSlotH, int rowGap) {
        int h = 0;
        if (buttons != null) {
            for (JsonElement button : buttons) {
                if (button.isJsonObject() && UltraBridgeFooter.isFooter(button.getAsJsonObject())) {
                    // Height is floored at 12; an unreadable "h" keeps the default slot height.
                    int bh = Math.max(12, defaultSlotH);
                    try {
                        if (button.getAsJsonObject().has("h")) {
                            bh = Math.max(12, button.getAsJsonObject().get("h").getAsInt());
                        }
                    } catch (RuntimeException ignored) {
                    }
                    h = Math.max(h, bh);
                }
            }
        }
        // The sum is computed as a long and capped at Integer.MAX_VALUE. For example, slot 20 with
        // gap 4 gives 28+20+4 = 52.
        return h == 0 ? DEFAULT_CLOSE_BAND_PX : (int) Math.min(Integer.MAX_VALUE, (long) DEFAULT_CLOSE_BAND_PX + h + Math.max(0, rowGap));
    }

    /**
     * Y of a footer button inside the panel: centred in the reserve above the
     * close band and clamped into the panel.
     */
    public static int pinFooterY(int panelH, int footerReservePx, int footerH) {
        // A reserve smaller than the close band is treated as the band itself.
        int closeBand = Math.max(DEFAULT_CLOSE_BAND_PX, footerReservePx);
        // Example: panelH 200, reserve 52 and footerH 20 give 148 + (52-28-20)/2 = 150.
        int pinnedY = (int) Math.max(0L, (long) panelH - closeBand
                + Math.max(0L, (closeBand - DEFAULT_CLOSE_BAND_PX - Math.max(1, footerH)) / 2L));
        // Keeps the button above the close band (at most 200-28-20 = 152 in the example) and never
        // above the panel top.
        return Math.max(0, Math.min(pinnedY, Math.max(0, panelH - DEFAULT_CLOSE_BAND_PX - Math.max(1, footerH))));
    }

    /** Absolute y where scrolled content ends (top of the reserved footer area). */
    public static int contentBottomAbs(int panelTop, int panelH, int footerReservePx) {
        // At least 1 px of content height always remains.
        return panelTop + Math.max(1, panelH - Math.max(DEFAULT_CLOSE_BAND_PX, footerReservePx));
    }
}
