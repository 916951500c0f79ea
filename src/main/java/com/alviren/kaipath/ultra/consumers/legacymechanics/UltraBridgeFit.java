package com.alviren.kaipath.ultra.consumers.legacymechanics;

/**
 * PURE (no Minecraft client/render imports — unit-testable) fit-to-viewport +
 * themed-scrollbar geometry for the DMZ-on-ultra bridge.
 *
 * FIT (not scroll): the authored surface is drawn at ONE uniform scale
 * s = min(availW/refW, availH/refH) (preserving aspect) and CENTERED in the
 * available area (viewport minus the screen margin on every side). Each side
 * therefore keeps a NEAR-EQUAL margin by construction (up to the odd-pixel
 * rounding, so the box can never overflow the margin), e.g.
 * portrait: Y fills the available height exactly and X has equal
 * side gaps; landscape: X fills the available width and Y has equal gaps.
 */
public final class UltraBridgeFit {
    /** Thin themed scrollbar strip width, devicePixels. */
    public static final int BAR_W = 4;
    /** Gap between the viewport edge and the bar, devicePixels. */
    public static final int BAR_INSET = 2;
    /** Thumb floor so even a heavily-overflowing panel keeps a grabbable handle. */
    public static final int MIN_THUMB_H = 10;
    /** Track/thumb colors: faint track, light thumb. */
    public static final int TRACK_ARGB = 0x40FFFFFF;
    public static final int THUMB_ARGB = 0xC0E0E0E0;

    private UltraBridgeFit() {
    }

    /**
     * A uniform-scale, centered placement of the authored surface inside the
     * available area. {@code px(designCoord)} maps each authored coordinate to a
     * device pixel.
     */
    public record Placement(int x, int y, int w, int h, float scale) {
        /**
         * Each coordinate is rounded on its own, so px(a) + px(b) can differ from px(a + b) by
         * one.
         */
        public int px(int design) {
            return Math.round(design * scale);
        }
    }

    /**
     * Fit the refW x refH surface into the (screenW x screenH) viewport inset by
     * {@code margin} on
     * every side, at one uniform scale, centered.
     */
    public static Placement fit(int screenW, int screenH, int margin, int refW, int refH) {
        // The 64-pixel floor keeps the area positive on tiny screens or with huge margins, even if
        // the box then exceeds the screen.
        int availW = Math.max(64, screenW - margin * 2);
        int availH = Math.max(64, screenH - margin * 2);
        // Reference sizes are floored at 1 so the scale never divides by zero.
        int rw = Math.max(1, refW);
        int rh = Math.max(1, refH);
        // Example: an 800x600 screen with margin 20 and a 400x200 reference gives avail 760x560
        // and scale min(1.9, 2.8) = 1.9. That yields w=760, h=380, x=20 and y=20+90=110.
        float scale = Math.min((float) availW / rw, (float) availH / rh);
        // Rounding up could exceed the available size by one; min caps it.
        int w = Math.min(availW, Math.round(rw * scale));
        int h = Math.min(availH, Math.round(rh * scale));
        int x = margin + (availW - w) / 2;
        int y = margin + (availH - h) / 2;
        return new Placement(x, y, w, h, scale);
    }

    /**
     * Clamp the menu-title box scale so one oversized gui.json title can never
     * paint into the button rows. {@code bandH <= 0} or {@code fontH <= 0}
     * disables the height clamp; the width clamp applies only when
     * {@code titleW} and {@code maxW} are positive. Never below 1.
     */
    public static float titleScale(float boxScale, int titleW, int fontH, int bandH, int maxW) {
        float s = Math.max(1f, boxScale);
        if (fontH > 0 && bandH > 0) {
            // Two pixels of the band stay free. For example, bandH 20 with fontH 9 gives a scale
            // of at most 2.0.
            s = Math.min(s, Math.max(1f, (float) (bandH - 2) / fontH));
        }
        if (titleW > 0 && maxW > 0) {
            s = Math.min(s, Math.max(1f, (float) maxW / titleW));
        }
        return s;
    }

    /**
     * One panel's themed scrollbar: a fixed track at the panel's right inner edge
     * plus a proportional
     * thumb (top+height, clamped into the track) placed by the scroll fraction.
     */
    public record Bar(int x, int trackTop, int trackH, int thumbTop, int thumbH) {
        /** True when the mouse hits the (padded) track column — press starts a grab. */
        public boolean hits(double mx, double my) {
            // The hit column is padded 2 px on both sides of the bar so it is easier to grab.
            return mx >= x - 2 && mx <= x + BAR_W + 2 && my >= trackTop && my <= trackTop + trackH;
        }

        /** True when the mouse is on the thumb itself — press keeps the grab offset. */
        public boolean hitsThumb(double my) {
            return my >= thumbTop && my <= thumbTop + thumbH;
        }
    }

    /**
     * The bar for a (panelBottom, panelTop) geometry, or null when there is no
     * overflow (content fits).
     */
    public static Bar scrollBar(int right, int panelTop, int panelBottom, int scroll, int maxScroll) {
        int trackH = panelBottom - panelTop;
        if (maxScroll <= 0 || trackH <= 0) {
            return null;
        }
        // The thumb is proportional to the visible share. For example, trackH 100 and maxScroll
        // 300 give 100*100/400 = 25. The thumb is floored at 10 but never taller than the track.
        int thumbH = Math.max(Math.min(MIN_THUMB_H, trackH),
                Math.round(trackH * ((float) trackH / (float) (trackH + maxScroll))));
        int room = trackH - thumbH;
        int s = Math.max(0, Math.min(maxScroll, scroll));
        // When the thumb fills the track there is no room to move, so it stays at the top.
        int thumbTop = panelTop + (room <= 0 ? 0 : Math.round(room * ((float) s / (float) maxScroll)));
        return new Bar(right - BAR_INSET - BAR_W, panelTop, trackH, thumbTop, thumbH);
    }

    /**
     * The scroll that puts the thumb's TOP (mouse minus the press's intra-thumb
     * grab offset) at this mouse, clamped into [0,maxScroll] — exact inverse of the
     * placement above, so a held thumb tracks the cursor 1:1.
     */
    public static int scrollForThumb(Bar bar, double mouseY, double grabOffset, int maxScroll) {
        if (bar == null || maxScroll <= 0) {
            return 0;
        }
        int room = bar.trackH() - bar.thumbH();
        if (room <= 0) {
            return 0;
        }
        double thumbTop = mouseY - grabOffset;
        double frac = Math.max(0.0, Math.min(1.0, (thumbTop - bar.trackTop()) / (double) room));
        // Uses the same room and maxScroll as scrollBar, so dragging reproduces the thumb
        // placement.
        return (int) Math.round(frac * maxScroll);
    }

    /** Wheel sensitivity: one notch scrolls {@code clicks * step}; clamped. */
    public static int wheel(int scroll, double clicks, int step, int maxScroll) {
        // Positive clicks reduce scroll. The step is floored at 1, and a negative maxScroll is
        // treated as 0.
        int ns = scroll - (int) Math.round(clicks * Math.max(1, step));
        return Math.max(0, Math.min(Math.max(0, maxScroll), ns));
    }
}
