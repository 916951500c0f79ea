/*
 * Translates between list positions and page ids, using a sixteen-entry base order or a
 * twenty-entry owner order that inserts extra ids and moves id 13 to the end. layout hands back a
 * copy, so callers cannot reorder either table.
 */
package com.alviren.kaipath;

public final class AdminConfigPages {
    private static final int[] BASE = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
    private static final int[] OWNER = {0, 1, 2, 3, 4, 5, 16, 6, 7, 8, 9, 10, 11, 12, 17, 14, 15, 18, 19, 13};
    private AdminConfigPages() {}
    public static int count(boolean owner) { return owner ? OWNER.length : BASE.length; }
    public static int idAt(boolean owner, int index) { int[] layout = owner ? OWNER : BASE; return layout[Math.max(0, Math.min(layout.length - 1, index))]; }
    /**
     * An unknown id falls back to index 0, just as idAt clamps an out-of-range index to the
     * nearest end.
     */
    public static int indexOf(boolean owner, int id) { int[] layout = owner ? OWNER : BASE; for (int i = 0; i < layout.length; i++) if (layout[i] == id) return i; return 0; }
    public static int[] layout(boolean owner) { return (owner ? OWNER : BASE).clone(); }
}
