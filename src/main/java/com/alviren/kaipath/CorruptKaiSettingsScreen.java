/*
 * A menu screen that edits the corruptKai.* entries of a settings JSON object passed in by a
 * parent editor. Text typed into the edit boxes is copied into the values array before every
 * rebuild, page change or resize, so paging keeps unsaved edits. Apply validates all four numbers
 * together with the enabled toggle and writes them into the shared settings object, which the
 * parent editor is left to persist. Leaving the screen applies first and returns to the parent
 * only when validation passes.
 */
package com.alviren.kaipath;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class CorruptKaiSettingsScreen extends KaiMenuScreen {
    /**
     * KEYS and LABELS are matched by index, and validated() treats index 0 and index 3
     * differently, so their order matters.
     */
    private static final String[] KEYS = {"requiredKills", "energyCapacity", "energyRegen", "roseBonusPercent"};
    private static final String[] LABELS = {"Qualifying kills", "Energy capacity",
        "Energy / regen interval", "Rosé combat bonus %"};

    private final Screen parent;
    private final JsonObject settings;
    /**
     * Holds boxes for the current page only, keyed by setting index.
     */
    private final Map<Integer, EditBox> fields = new HashMap<>();
    /**
     * The text for all four settings, which survives rebuilds because the boxes are recreated from
     * it.
     */
    private final String[] values = new String[4];
    private boolean enabled;
    private int page;
    private String message = "Save / Apply in the main editor commits these settings.";

    public CorruptKaiSettingsScreen(Screen parent, JsonObject settings) {
        super(Component.m_237113_("Corrupt Kai Settings"));
        this.parent = parent;
        this.settings = settings;
        this.enabled = DivineForms.flag(settings, "corruptKai.enabled", true);
        // Used only when a key is missing, so a missing required-kills entry shows as "5.0".
        double[] defaults = {5, 2000, 5, 25};
        for (int i = 0; i < KEYS.length; i++) {
            values[i] = settings.has("corruptKai." + KEYS[i])
                ? settings.get("corruptKai." + KEYS[i]).getAsString()
                : Double.toString(defaults[i]);
        }
    }

    private void capture() {
        fields.forEach((i, box) -> values[i] = box.m_94155_());
    }

    @Override
    protected void m_7856_() {
        // Copies the old boxes' text before fields is cleared, or edits made since the last
        // rebuild would be lost.
        capture();
        fields.clear();
        layout = KaiMenuLayout.panel(f_96543_, f_96544_, 540, 340, 52, 76);
        int rows = Math.max(1, layout.rows());
        int pages = KaiMenuLayout.pageCount(KEYS.length, rows);
        // Clamps the page after a resize changes the number of rows; for example, landing on a
        // page that no longer exists moves back to the last one.
        page = Math.min(page, pages - 1);
        // With three rows, page 0 shows indices 0 to 2 and page 1 shows only index 3.
        for (int i = page * rows; i < Math.min(KEYS.length, (page + 1) * rows); i++) {
            KaiMenuLayout.Rect row = layout.row(i % rows);
            int split = row.width() / 2;
            EditBox box = new EditBox(f_96547_, row.x() + split, row.y(),
                row.width() - split, 18, Component.m_237113_(LABELS[i]));
            box.m_94199_(16);
            box.m_94144_(values[i]);
            m_142416_(box);
            fields.put(i, box);
        }

        KaiMenuLayout.Rect footer = layout.footer();
        KaiMenuLayout.Rect line = new KaiMenuLayout.Rect(footer.x(), footer.y(), footer.width(), 20);
        // Paging captures first, and the arrow buttons are disabled at the first and last pages.
        button(KaiMenuLayout.column(line, 0, 3, 4), "<", () -> { capture(); page--; m_232761_(); }).f_93623_ = page > 0;
        button(KaiMenuLayout.column(line, 1, 3, 4), "Apply to draft", this::apply);
        button(KaiMenuLayout.column(line, 2, 3, 4), ">", () -> { capture(); page++; m_232761_(); }).f_93623_ = page + 1 < pages;
        line = new KaiMenuLayout.Rect(footer.x(), footer.y() + 24, footer.width(), 20);
        button(KaiMenuLayout.column(line, 0, 2, 4),
            "Corrupt Kai: " + (enabled ? "ON" : "OFF"),
            () -> { enabled = !enabled; m_232761_(); }).m_257544_(Tooltip.m_257550_(Component.m_237113_(
            "Also requires the Divine master switch. Rosé transformations require Kai Forms enabled. "
                + "Existing corruption progress is retained while disabled.")));
        button(KaiMenuLayout.column(line, 1, 2, 4), "Back", this::m_7379_);
    }

    static JsonObject validated(boolean enabled, String[] values) {
        JsonObject out = new JsonObject();
        out.addProperty("corruptKai.enabled", enabled);
        for (int i = 0; i < KEYS.length; i++) {
            // Non-numeric text makes parseDouble throw NumberFormatException, which apply()
            // catches as a RuntimeException.
            double n = Double.parseDouble(values[i]);
            double minimum = i == 0 ? 1 : 0;
            double maximum = i == 3 ? 1000 : 1_000_000;
            // Required kills must be at least 1 and the others at least 0, the Rosé bonus may be
            // at most 1000 and the others at most 1,000,000, and the first three must be whole;
            // for example, "5.5" kills is rejected.
            if (!Double.isFinite(n) || n < minimum || n > maximum || i < 3 && n != Math.floor(n))
                throw new IllegalArgumentException(LABELS[i] + ": " + minimum + "–" + maximum
                    + (i < 3 ? ", whole numbers only" : ""));
            // The whole-number settings are stored as ints, so 5.0 is written as 5, while the
            // bonus stays a double.
            out.addProperty("corruptKai." + KEYS[i], i < 3 ? (Number) (int) n : n);
        }
        return out;
    }

    private boolean apply() {
        capture();
        try {
            JsonObject changes = validated(enabled, values);
            // All entries are validated before any is written, so a bad value leaves the shared
            // draft untouched.
            changes.entrySet().forEach(e -> settings.add(e.getKey(), e.getValue()));
            message = "Draft updated. Save / Apply in the main editor to persist.";
            return true;
        } catch (RuntimeException error) {
            message = "Invalid setting: " + error.getMessage();
            return false;
        }
    }

    @Override
    public void m_6574_(Minecraft mc, int width, int height) {
        // Captures edits before the superclass handles the resize.
        capture();
        super.m_6574_(mc, width, height);
    }

    @Override
    public void m_88315_(GuiGraphics g, int x, int y, float partial) {
        frame(g);
        centered(g, "Corrupt Kai — Progression & Rosé", layout.frame().y() + 8, 0xFFFFA6C9);
        centered(g, "Alternate Kai victims. Arena/sparring kills never count.",
            layout.frame().y() + 24, 0xFFB8C0D0);
        fields.forEach((i, box) -> g.m_280488_(f_96547_, f_96547_.m_92834_(LABELS[i],
            layout.body().width() / 2 - 4), layout.body().x(), box.m_252907_() + 5, 0xFFFFFFFF));
        super.m_88315_(g, x, y, partial);
        g.m_280488_(f_96547_, f_96547_.m_92834_(message, f_96543_ - 12), 6, f_96544_ - 10, 0xFFFFFF80);
    }

    @Override
    public void m_7379_() {
        // Passes parent on only when apply() succeeds, so invalid input keeps this screen open and
        // shows the error in message.
        if (apply()) f_96541_.m_91152_(parent);
    }
}
