/*
 * Client screen for picking God Meditation targets, in two modes. While race is empty it lists
 * every race in the catalogue; once a race is chosen it shows an "Automatic selection" row
 * followed by that race's choices. Each mode keeps its own page index. rebuild lays out the rows
 * for the current page and the footer controls, and every click that selects a target or asks for
 * data sends a packet to the server. The catalogue this screen holds is never changed here.
 */
package com.alviren.kaipath;

import com.alviren.kaipath.ultra.internal.UltraWidgetReflect;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class MeditationGodFormsScreen extends KaiMenuScreen {
    private final MeditationGodForms.Catalogue catalogue;
    private String race;
    private int page;
    private int racePage;

    public MeditationGodFormsScreen(MeditationGodForms.Catalogue catalogue,
                                    String race, int page, int racePage) {
        super(Component.m_237113_("God Meditation - Race Targets"));
        this.catalogue = catalogue;
        // An id not found in the catalogue falls back to the race list.
        this.race = catalogue.race(race) == null ? "" : race;
        this.page = Math.max(0, page);
        this.racePage = Math.max(0, racePage);
    }

    public String selectedRace() { return race; }
    public int page() { return page; }
    public int racePage() { return racePage; }

    private MeditationGodForms.Race selected() { return catalogue.race(race); }
    private int rowCount() {
        // In race view the extra row is "Automatic selection" at index 0, so choice k sits at row
        // k + 1.
        return selected() == null ? catalogue.races().size() : selected().choices().size() + 1;
    }
    /**
     * Separate counters let a return to the race list land on the race page the player left.
     */
    private int currentPage() { return selected() == null ? racePage : page; }
    private int pages() { return KaiMenuLayout.pageCount(rowCount(), layout.rows()); }

    @Override
    protected void m_7856_() { rebuild(); }

    private void rebuild() {
        m_169413_();
        layout = KaiMenuLayout.panel(f_96543_, f_96544_, 450, 360, 64, 54);
        // Clamps a stale or out-of-range page. If pages() is 3, a stored page 5 becomes 2, and a
        // pages() of 0 still gives 0, then writes the clamped value back to the active mode.
        int current = Math.max(0, Math.min(currentPage(), pages() - 1));
        if (selected() == null) racePage = current; else page = current;
        // The max(1, ...) guard keeps start at 0 when the layout reports no rows; the loop then
        // adds no row buttons.
        int start = current * Math.max(1, layout.rows());
        for (int i = start; i < Math.min(rowCount(), start + layout.rows()); i++) {
            KaiMenuLayout.Rect row = layout.row(i - start);
            if (selected() == null) {
                MeditationGodForms.Race entry = catalogue.races().get(i);
                String summary = entry.override().isEmpty() ? "Automatic" : entry.override();
                rowButton(row, raceName(entry.id()) + " - " + summary,
                        "Race: " + entry.id() + "\nTarget: " +
                                (entry.effective().isEmpty() ? "Needs selection" : entry.effective()) +
                                "\n" + entry.reason(),
                        () -> {
                            // Opening a race always starts its choice list on page 0.
                            race = entry.id(); page = 0; rebuild();
                        });
            } else if (i == 0) {
                MeditationGodForms.Race entry = selected();
                boolean active = entry.override().isEmpty();
                // The automatic row is left inactive while no override is set, because it is
                // already in effect.
                rowButton(row, (active ? "[Selected] " : "") + "Automatic selection",
                        "Clear this race's override.\nAutomatic target: " +
                                (entry.automatic().isEmpty() ? "Needs an explicit choice" :
                                        entry.automatic()), () -> select("")).f_93623_ = !active;
            } else {
                MeditationGodForms.Choice choice = selected().choices().get(i - 1);
                // A choice counts as selected when its target equals the stored override exactly.
                boolean active = choice.target().equals(selected().override());
                rowButton(row, (active ? "[Selected] " : "") + choice.target(),
                        choice.target() + "\nSkill tier: " + choice.tier() +
                                " | Maximum mastery: " + choice.maximum() +
                                "\nUse as the God Meditation mastery target for all players of this race.",
                        () -> select(choice.target())).f_93623_ = !active;
            }
        }
        KaiMenuLayout.Rect footer = layout.footer();
        KaiMenuLayout.Rect controls = new KaiMenuLayout.Rect(
                footer.x(), footer.y() + 2, footer.width(), 20);
        button(KaiMenuLayout.column(controls, 0, 4, 6), "<",
                () -> changePage(-1)).f_93623_ = current > 0;
        // The middle buttons change meaning with the mode: in the race list they go back or ask
        // the server for a fresh catalogue, and in race view they return to the list or open
        // settings.
        button(KaiMenuLayout.column(controls, 1, 4, 6), selected() == null ? "Back" : "Races", this::m_7379_);
        button(KaiMenuLayout.column(controls, 2, 4, 6), selected() == null ? "Refresh" : "Settings", () -> {
            if (selected() == null)
                KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestMeditationGodFormsPacket());
            else settings();
        });
        button(KaiMenuLayout.column(controls, 3, 4, 6), ">",
                () -> changePage(1)).f_93623_ = current + 1 < pages();
    }

    private AbstractWidget rowButton(KaiMenuLayout.Rect rect, String label,
                                     String help, Runnable action) {
        // The label is shortened to fit the row width minus 16, so the tooltip carries the full
        // text.
        AbstractWidget widget = button(rect, UltraWidgetReflect.fitLabel(
                f_96547_, label, Math.max(1, rect.width() - 16)), action);
        widget.m_257544_(Tooltip.m_257550_(Component.m_237113_(help)));
        return widget;
    }

    private void changePage(int delta) {
        // Only the counter of the active mode moves, clamped to the valid page range.
        if (selected() == null) racePage = Math.max(0, Math.min(pages() - 1, racePage + delta));
        else page = Math.max(0, Math.min(pages() - 1, page + delta));
        rebuild();
    }

    private void select(String target) {
        // Only sends the request; the [Selected] marks here still come from the catalogue this
        // screen was built with.
        KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SetMeditationGodFormPacket(race, target));
    }

    private void settings() {
        KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestMeditationConfigPacket());
    }

    @Override
    public void m_7379_() {
        // From the race list this leads to meditation settings; from race view it returns to the
        // list and keeps racePage.
        if (selected() == null) settings();
        else { race = ""; page = 0; rebuild(); }
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
        // Scrolling works only over the body; a positive delta moves to the previous page and a
        // negative one to the next.
        if (delta != 0 && layout.body().contains(x, y)) {
            changePage(delta > 0 ? -1 : 1);
            return true;
        }
        return super.m_6050_(x, y, delta);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float tick) {
        frame(g);
        centered(g, "Living World - God Meditation Targets", layout.frame().y() + 9, 0xFFFFA6C9);
        centered(g, selected() == null ? "Choose a race" :
                raceName(race) + " - choose a mastery target", layout.frame().y() + 25, 0xFFFFD7E7);
        // In race view this shows whether the effective target comes from the resolver or from an
        // override, or that none is resolved yet.
        String current = selected() == null ? "Selections apply live and are saved per race" :
                (selected().override().isEmpty() ? "Auto: " : "Chosen: ") +
                        (selected().effective().isEmpty() ? "Needs selection" : selected().effective());
        centered(g, current, layout.frame().y() + 41, 0xFFB8C0D0);
        centered(g, "Page " + (currentPage() + 1) + "/" + pages() + " | " +
                (selected() == null ? catalogue.races().size() + " races" :
                        selected().choices().size() + " forms") + " | Scroll or use arrows",
                layout.footer().y() + 29, 0xFFB8C0D0);
        super.m_88315_(g, mx, my, tick);
    }

    private static String raceName(String id) {
        // Two ids get fixed display names; any other id gets a capital first letter and
        // underscores turned into spaces, so "sky_walker" shows as "Sky walker".
        if (id.equals("bioandroid")) return "Bio-Android";
        if (id.equals("frostdemon")) return "Frost Demon";
        // The empty check comes first so that charAt(0) cannot throw.
        if (id.isEmpty()) return id;
        return Character.toUpperCase(id.charAt(0)) + id.substring(1).replace('_', ' ');
    }
}
