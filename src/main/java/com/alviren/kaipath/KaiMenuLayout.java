package com.alviren.kaipath;

/**
 * Pure Kai Path menu geometry. All rectangles are absolute Minecraft GUI
 * coordinates, independent from Minecraft classes so every screen shares
 * the same layout path.
 */
public final class KaiMenuLayout {
    public static final int ROW_STEP = 24;
    public static final int ROW_HEIGHT = 20;

    public record Rect(int x, int y, int width, int height) {
        public int right() { return x + width; }
        public int bottom() { return y + height; }
        public boolean contains(double px, double py) {
            // Half-open edges: the right and bottom lines belong to the next rect, so touching
            // rects never both claim a point.
            return px >= x && px < right() && py >= y && py < bottom();
        }
    }

    public record Panel(Rect frame, Rect body, Rect footer) {
        /**
         * The last row needs only ROW_HEIGHT, not a full step. A 170 px body gives (170 + 4) / 24
         * = 7 rows, and the seventh ends at 164.
         */
        public int rows() { return Math.max(0, (body.height() + ROW_STEP - ROW_HEIGHT) / ROW_STEP); }
        public Rect row(int index) {
            // There is no bounds check, so an index at or past rows() lies outside the body.
            return new Rect(body.x(), body.y() + index * ROW_STEP, body.width(), ROW_HEIGHT);
        }
    }

    public record NumberRow(Rect label, Rect minus, Rect input, Rect plus, Rect apply) {}

    private KaiMenuLayout() {}

    /** Creation is a centred selection panel, not a resizable management window. */
    public static Panel creationSelector(int screenWidth, int screenHeight) {
        return panel(screenWidth, screenHeight, 420, 360, 68, 42);
    }

    /** Places the Divine Bond button near the bottom of the side column, inset from its left edge. */
    public static Rect divineBondButton(int left, int top, int sideWidth, int columnBottom) {
        return new Rect(left + 18, top + columnBottom - 24, Math.max(1, sideWidth - 36), 18);
    }

    /** Keep the form area clear so the first profile row cannot be cut off. */
    public static int divineBondProfilePadding(int nativePadding) {
        return nativePadding + 24;
    }

    public static int pageCount(int items, int rowsPerPage) {
        // Ceiling division is done in long so items near Integer.MAX_VALUE cannot overflow.
        // Negative items count as 0, rowsPerPage below 1 counts as 1, and an empty list still has
        // one page. 25 items at 10 per page give 3 pages.
        return Math.max(1, (int) (((long) Math.max(0, items) + Math.max(1, rowsPerPage) - 1L)
                / Math.max(1, rowsPerPage)));
    }

    public static Panel panel(int screenWidth, int screenHeight, int preferredWidth,
            int preferredHeight, int header, int footer) {
        // Keeps an 8 px margin on each side, and never lets a size drop below 1.
        int w = Math.max(1, Math.min(preferredWidth, screenWidth - 16));
        int h = Math.max(1, Math.min(preferredHeight, screenHeight - 16));
        int x = (screenWidth - w) / 2;
        int y = (screenHeight - h) / 2;
        // On a 480x300 screen the 420x360 selector becomes 420x284 at (30, 8), with padding 12,
        // head 68, foot 42 and a 396x170 body at (42, 76).
        int padding = Math.min(12, Math.max(1, w / 12));
        // The header gives way first, so the footer, one row and 8 px still fit.
        int head = Math.min(header, Math.max(0, h - footer - ROW_HEIGHT - 8));
        int foot = Math.min(footer, Math.max(0, h - head));
        Rect frame = new Rect(x, y, w, h);
        Rect body = new Rect(x + padding, y + head, Math.max(1, w - padding * 2),
                Math.max(0, h - head - foot - 4));
        return new Panel(frame, body, new Rect(body.x(), y + h - foot, body.width(), foot));
    }

    public static Rect column(Rect row, int column, int columns, int gap) {
        // Remainder pixels are spread so the widths sum exactly to usable. Width 100 with 3
        // columns and gap 5 gives widths of 30 at offsets 0, 35 and 70.
        int usable = Math.max(columns, row.width() - gap * (columns - 1));
        int start = usable * column / columns;
        int end = usable * (column + 1) / columns;
        return new Rect(row.x() + start + gap * column, row.y(), end - start, row.height());
    }

    /** Keeps the exact numeric value legible and reachable at the smallest Kai GUI scale. */
    public static NumberRow numberRow(Rect row) {
        int small = row.width() < 210 ? 16 : 22;
        int apply = row.width() < 210 ? 24 : 32;
        int input = row.width() < 210 ? 32 : 56;
        int gap = 4;
        // The label takes whatever the fixed controls and four 4 px gaps leave: a 300 px row gives
        // 300 - 44 - 32 - 56 - 16 = 152. Apply is pinned to the right edge, which leaves exactly
        // one gap after plus.
        int labelWidth = row.width() - small * 2 - apply - input - gap * 4;
        int x = row.x() + labelWidth + gap;
        return new NumberRow(new Rect(row.x(), row.y(), labelWidth, row.height()),
                new Rect(x, row.y(), small, row.height()),
                new Rect(x + small + gap, row.y(), input, row.height()),
                new Rect(x + small + gap + input + gap, row.y(), small, row.height()),
                new Rect(row.right() - apply, row.y(), apply, row.height()));
    }

    public static int clampScroll(int scroll, int contentHeight, int viewHeight) {
        // The result stays in [0, content - view]. Content shorter than the view always yields 0.
        return Math.max(0, Math.min(Math.max(0, contentHeight - viewHeight), scroll));
    }
}
