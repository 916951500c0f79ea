/*
 * Splits the editor window into named rectangles. These are a navigation strip above the body, an
 * optional catalogue column, a details column, an optional preview column, and three stacked
 * footer rows (status, tools, actions). Columns are dropped as space runs out or in settings mode,
 * and details takes whatever width is left. fieldArea and fieldRows then derive the grid for input
 * fields inside details.
 */
package com.alviren.kaipath;

public record DivineEditorLayout(KaiMenuLayout.Panel panel, KaiMenuLayout.Rect navigation,
                                 KaiMenuLayout.Rect catalogue, KaiMenuLayout.Rect details,
                                 KaiMenuLayout.Rect preview, KaiMenuLayout.Rect status,
                                 KaiMenuLayout.Rect tools, KaiMenuLayout.Rect actions, boolean narrow) {
    public static DivineEditorLayout create(int width, int height, boolean settings) {
        // Windows shorter than 260 px get smaller panel margins and shorter strips and rows.
        boolean compact = height < 260;
        KaiMenuLayout.Panel panel = KaiMenuLayout.panel(width, height, 1000, 620,
                compact ? 42 : 62, compact ? 60 : 72);
        KaiMenuLayout.Rect frame = panel.frame();
        KaiMenuLayout.Rect body = panel.body();
        KaiMenuLayout.Rect footer = panel.footer();
        boolean narrow = body.width() < 440;
        // The catalogue takes a quarter of the body, clamped to 132–200 px. A 600 px body gives
        // 150, and a 1000 px body gives 200. Settings mode and narrow bodies get none.
        int catalogueWidth = settings || narrow ? 0 : Math.min(200, Math.max(132, body.width() / 4));
        // The preview needs a body at least 740 px wide and 190 px high. An 800 px body gives
        // min(220, 200) = 200.
        int previewWidth = settings || body.width() < 740 || body.height() < 190 ? 0 : Math.min(220, body.width() / 4);
        int detailX = body.x() + (catalogueWidth == 0 ? 0 : catalogueWidth + 8);
        // Example: a body at x 0 that is 800 wide, with a 200 px catalogue and a 200 px preview.
        // detailX is 208, and the width is 800 - 208 - 208 = 384, leaving an 8 px gap on each
        // side.
        KaiMenuLayout.Rect details = new KaiMenuLayout.Rect(detailX, body.y(),
                body.right() - detailX - (previewWidth == 0 ? 0 : previewWidth + 8), body.height());
        // When narrow, the catalogue is the whole body and so overlaps details. A zero-width
        // preview collapses to a zero-width rectangle at the body's right edge. The footer rows
        // stack at offsets 0, 16 and 40 (14 and 36 when compact).
        return new DivineEditorLayout(panel,
                new KaiMenuLayout.Rect(body.x(), frame.y() + (compact ? 22 : 34), body.width(), compact ? 16 : 20),
                narrow ? body : new KaiMenuLayout.Rect(body.x(), body.y(), catalogueWidth, body.height()),
                details,
                new KaiMenuLayout.Rect(body.right() - previewWidth, body.y(), previewWidth, body.height()),
                new KaiMenuLayout.Rect(footer.x(), footer.y(), footer.width(), 12),
                new KaiMenuLayout.Rect(footer.x(), footer.y() + (compact ? 14 : 16), footer.width(), compact ? 18 : 20),
                new KaiMenuLayout.Rect(footer.x(), footer.y() + (compact ? 36 : 40), footer.width(), compact ? 18 : 20),
                narrow);
    }

    public KaiMenuLayout.Rect fieldArea() {
        // Details panels under 120 px high get a smaller header offset and bottom margin. Width is
        // kept at least 1 and height at least 0.
        boolean shortPanel = details.height() < 120;
        return new KaiMenuLayout.Rect(details.x() + 8, details.y() + (shortPanel ? 24 : 54),
                Math.max(1, details.width() - 16), Math.max(0, details.height() - (shortPanel ? 40 : 82)));
    }

    /**
     * Rows are 24 px apart. The extra 4 lets a last row fit without its trailing gap, so a height
     * of 44 gives (44 + 4) / 24 = 2 rows. The result is never below 1.
     */
    public int fieldRows() { return Math.max(1, (fieldArea().height() + 4) / 24); }
}
