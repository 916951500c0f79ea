/*
 * Shows one page of Ultra settings at a time from a client-side copy decoded from the server's
 * packet, and never edits that copy: each control sends a SetUltraConfigPacket with a key, a
 * universe scope and a value. rebuild clears and recreates every widget from the page, universe
 * and scroll fields, and runs on init and after every page change, universe change and scroll. The
 * same three fields are accepted by the constructor and exposed through getters.
 */
package com.alviren.kaipath;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Server-authored, browsable Ultra compatibility policy table. */
@OnlyIn(Dist.CLIENT)
public final class UltraCompatConfigScreen extends KaiMenuScreen {
    private final UltraCompatConfig config;
    private final boolean installed;
    private int page;
    private int universe;
    private int scroll;
    private List<UltraCompatConfig.Setting> settings;

    public UltraCompatConfigScreen(KaiNetwork.OpenUltraConfigPacket data, int page, int universe, int scroll) {
        super(Component.m_237113_("DMZ Ultra Compatibility"));
        // Decoding through load clamps values and falls back to the identity destroyer mapping if
        // the sent one is invalid.
        this.config = UltraCompatConfig.load(data.settings());
        this.installed = data.installed();
        // Out-of-range page and universe arguments are clamped here; scroll is clamped in rebuild
        // once the row count is known.
        this.page = Math.max(0, Math.min(UltraCompatConfig.Page.values().length - 1, page));
        this.universe = Math.max(1, Math.min(12, universe));
        this.scroll = scroll;
    }

    public int page() { return page; }
    public int universe() { return universe; }
    public int scroll() { return scroll; }

    @Override
    protected void m_7856_() { rebuild(); }

    private UltraCompatConfig.Page selected() { return UltraCompatConfig.Page.values()[page]; }
    /**
     * The God Link page gets one extra row for the button that opens admin page 9.
     */
    private int rowCount() { return settings.size() + (selected() == UltraCompatConfig.Page.LINKS ? 1 : 0); }
    private boolean universePage() { return selected() == UltraCompatConfig.Page.UNIVERSE || selected() == UltraCompatConfig.Page.LOCATION; }

    private void rebuild() {
        // Widgets are cleared first because rebuild runs again on every state change.
        m_169413_();
        layout = KaiMenuLayout.panel(f_96543_, f_96544_, 450, 390, 92, 48);
        settings = Arrays.stream(UltraCompatConfig.Setting.values())
                .filter(s -> s.page == selected() && s.visible(installed)).toList();
        // Keeps the last screenful of rows filled: with 12 rows and 10 visible, scroll ranges from
        // 0 to 2.
        scroll = Math.max(0, Math.min(Math.max(0, rowCount() - layout.rows()), scroll));
        KaiMenuLayout.Rect frame = layout.frame();
        button(new KaiMenuLayout.Rect(frame.x() + 12, frame.y() + 10, 24, 20), "<", () -> changePage(-1));
        button(new KaiMenuLayout.Rect(frame.right() - 36, frame.y() + 10, 24, 20), ">", () -> changePage(1));
        if (universePage()) {
            // Steps back with wrap-around: (1 + 10) % 12 + 1 gives 12, and (5 + 10) % 12 + 1 gives
            // 4.
            button(new KaiMenuLayout.Rect(layout.body().x(), frame.y() + 62, 72, 20), "< Universe", () -> { universe = ((universe + 10) % 12) + 1; rebuild(); });
            // Steps forward, wrapping 12 to 1 because 12 % 12 + 1 is 1.
            button(new KaiMenuLayout.Rect(layout.body().right() - 72, frame.y() + 62, 72, 20), "Universe >", () -> { universe = (universe % 12) + 1; rebuild(); });
        }
        for (int i = scroll; i < Math.min(rowCount(), scroll + layout.rows()); i++) {
            KaiMenuLayout.Rect rect = layout.row(i - scroll);
            // The God Link page has one extra row after its settings
            if (i == settings.size()) {
                button(rect, "Bond, Life Link & Shared Fate Settings", () -> KaiClient.requestAdminPage(9));
                continue;
            }
            UltraCompatConfig.Setting setting = settings.get(i);
            // Global settings are addressed with universe 0, the only scope set accepts for them.
            int scope = setting.perUniverse ? universe : 0;
            int value = config.value(setting, scope);
            if (setting.toggle) {
                // Flips the value shown when the row was built; that value comes from the local
                // copy, which this class does not update after a send.
                button(rect, setting.label + ": " + (value != 0 ? "ON" : "OFF"), () -> set(setting, value == 0 ? 1 : 0))
                        .m_257544_(Tooltip.m_257550_(Component.m_237113_(setting.help)));
            } else {
                // The id string joins key and scope, for example training_limit:5.
                number(rect, setting.key + ":" + scope, setting.label, setting.help, value, setting.step, setting.min, setting.max,
                        next -> set(setting, next));
            }
        }
        KaiMenuLayout.Rect footer = new KaiMenuLayout.Rect(layout.footer().x(), layout.footer().y() + 20, layout.footer().width(), 20);
        button(KaiMenuLayout.column(footer, 0, 3, 6), "Reset Ultra", () -> send("reset", 0, 0));
        // The per-universe reset is active only on the universe and location pages.
        button(KaiMenuLayout.column(footer, 1, 3, 6), "Reset U" + universe, () -> send("reset_universe", universe, 0)).f_93623_ = universePage();
        button(KaiMenuLayout.column(footer, 2, 3, 6), "Back", () -> KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestAdminConfigPacket()));
    }

    private void changePage(int delta) {
        // Adding the page count before the modulo keeps the result non-negative: page 0 with delta
        // -1 and 6 pages gives 5.
        page = (page + delta + UltraCompatConfig.Page.values().length) % UltraCompatConfig.Page.values().length;
        scroll = 0;
        rebuild();
    }

    private void set(UltraCompatConfig.Setting setting, int value) {
        send(setting.key, setting.perUniverse ? universe : 0, value);
    }

    private void send(String key, int universe, int value) {
        KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SetUltraConfigPacket(key, universe, value));
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
        if (!layout.body().contains(x, y)) return super.m_6050_(x, y, delta);
        // Each wheel event moves one row; a positive delta scrolls up by decrementing scroll,
        // clamped the same way as in rebuild.
        scroll = Math.max(0, Math.min(Math.max(0, rowCount() - layout.rows()), scroll - (int) Math.signum(delta)));
        rebuild();
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partialTick) {
        frame(g);
        int top = layout.frame().y();
        centered(g, "DMZ Ultra Compatibility", top + 15, 0xFFFFD7E7);
        centered(g, ((page + 1) + "/" + UltraCompatConfig.Page.values().length + " - " + selected().title), top + 40, 0xFFFFFFFF);
        centered(g, universePage() ? "U" + universe : (installed ? "Ultra installed - changes apply live" : "Ultra absent"), top + 68, 0xFFFFD7E7);
        centered(g, rowCount() > layout.rows() ? "Scroll for more - hover for help" : "Hover for help - exact values supported",
                layout.footer().y() + 5, 0xFFB8C0D0);
        // Rows count as 24 pixels tall for the scrollbar, with 4 trimmed from both content and
        // view heights.
        scrollbar(g, scroll * 24, rowCount() * 24 - 4, layout.rows() * 24 - 4);
        super.m_88315_(g, mx, my, partialTick);
    }
}
