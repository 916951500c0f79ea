/*
 * Computes a centred panel rectangle from the screen size and derives every ledger region from its
 * four fields. The screen places its widgets with these values and also hit-tests mouse scrolling
 * with them, so the drawing and the scroll area always agree.
 */
package com.alviren.kaipath;

public record KaiLedgerLayout(int left, int top, int width, int height) {
    public static KaiLedgerLayout fit(int screenWidth, int screenHeight) {
        int w = Math.min(580, screenWidth - 20);
        int h = Math.min(340, screenHeight - 20);
        return new KaiLedgerLayout((screenWidth - w) / 2, (screenHeight - h) / 2, w, h);
    }
    public int tabWidth() { return (width - 20) / 5; }
    public int tabsY() { return top + (height >= 280 ? 50 : 40); }
    public int bodyY() { return top + (height >= 280 ? 80 : 66); }
    public int listWidth() { return Math.min(180, (width - 32) / 3); }
    /**
     * For example, a 427x240 screen gives w=407 and h=220, with left=10 and top=10. Because h<280,
     * bodyY is 76 and navigationY is 175, so (175-76-4)/20 gives 4 rows per page.
     */
    public int rowsPerPage() { return Math.max(1, (navigationY() - bodyY() - 4) / 20); }
    public int detailX() { return left + listWidth() + 30; }
    public int detailWidth() { return left + width - 10 - detailX(); }
    public int detailTop() { return bodyY() + 16; }
    public int detailBottom() { return navigationY() - 8; }
    public int navigationY() { return top + height - 55; }
    public int footerY() { return top + height - 26; }
    public boolean detailContains(double x, double y) {
        return x >= detailX() && x < detailX() + detailWidth() && y >= detailTop() && y < detailBottom();
    }
}
