/*
 * Filters the form entries stored under "Forms" in an NBT tag by a search text, and splits a
 * fixed-size menu panel into a list pane and a detail pane. filter returns the stored tags
 * themselves, in their stored order. layout sizes the panes from the screen size and counts how
 * many list rows fit.
 */
package com.alviren.kaipath;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public final class DivineTestingMenu {
    private DivineTestingMenu() {}

    public static List<CompoundTag> filter(CompoundTag data, String query) {
        // Trimming and lower-casing make the match case-insensitive, and a blank query keeps every
        // entry.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        List<CompoundTag> result = new ArrayList<>();
        for (Tag entry : data.m_128437_("Forms", 10)) {
            CompoundTag form = (CompoundTag) entry;
            // The fields are joined with spaces, so a needle such as "a b" can match across the
            // end of Name and the start of Key.
            String text = form.m_128461_("Name") + " " + form.m_128461_("Key") + " " + form.m_128461_("Path");
            if (text.toLowerCase(Locale.ROOT).contains(needle)) {
                result.add(form);
            }
        }
        return result;
    }

    public record View(KaiMenuLayout.Panel panel, KaiMenuLayout.Rect list, KaiMenuLayout.Rect detail, int rows) {}

    public static View layout(int width, int height) {
        KaiMenuLayout.Panel panel = KaiMenuLayout.panel(width, height, 740, 430, 62, 72);
        KaiMenuLayout.Rect body = panel.body();
        // Bodies at least 500 wide give the list 45% of the width left after a 12-pixel gap, e.g.
        // 612 → 600*45/100 = 270. A narrower body gives the list the full width and the detail
        // pane max(0, −12) = 0.
        int left = body.width() >= 500 ? (body.width() - 12) * 45 / 100 : body.width();
        KaiMenuLayout.Rect list = new KaiMenuLayout.Rect(body.x(), body.y(), left, body.height());
        KaiMenuLayout.Rect detail = new KaiMenuLayout.Rect(list.right() + 12, body.y(), Math.max(0, body.width() - left - 12), body.height());
        // Each row takes 24 pixels, with 4 pixels of slack added, and there is always at least one
        // row; e.g. a height of 236 gives 240/24 = 10 rows.
        return new View(panel, list, detail, Math.max(1, (body.height() + 4) / 24));
    }
}
