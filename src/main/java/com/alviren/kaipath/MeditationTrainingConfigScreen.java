/*
 * Client screen with two pages for editing meditation teaching settings received from the server:
 * page 0 covers the Supreme Kai potential track and page 1 the destroyer mastery track. Controls
 * never change the local settings. Each sends a key from the command's SETTINGS set with a numeric
 * value to the server. Widgets are rebuilt on init, and the arrow buttons flip the page and
 * rebuild.
 */
package com.alviren.kaipath;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class MeditationTrainingConfigScreen extends KaiMenuScreen {
    /**
     * This snapshot comes from the opening packet and is never updated here, so toggle labels keep
     * showing its values until the screen is constructed again.
     */
    private final MeditationTrainingData.Settings settings;
    private final boolean available;
    private int page;

    public MeditationTrainingConfigScreen(KaiNetwork.OpenMeditationConfigPacket packet, int page) {
        super(Component.m_237113_("Meditation Training Settings"));
        this.settings = MeditationTrainingData.Settings.load(packet.settings());
        this.available = packet.available();
        // Only two pages exist, so any requested page is clamped to 0 or 1.
        this.page = Math.max(0, Math.min(1, page));
    }

    public int page() { return page; }

    @Override
    protected void m_7856_() {
        layout = KaiMenuLayout.panel(f_96543_, f_96544_, 440, 260, 42, 42);
        if (page == 0) {
            // Toggles send 0 or 1, and Settings.with treats any non-zero value as on.
            button(layout.row(0), "Supreme Kai teaching: " + (settings.potential() ? "ON" : "OFF"), () -> send("potential", settings.potential() ? 0 : 1));
            number(layout.row(1), "radius", "Radius (blocks)", "Shared teaching radius for both tracks.", settings.radius(), 1, 1, 128, value -> send("radius", value));
            number(layout.row(2), "potential_minutes", "Minutes / level", "Both learner and Supreme Kai must meditate. Multiple teachers increase speed.", settings.potentialMinutes(), 1, 1, 1440, value -> send("potential_minutes", value));
        } else {
            button(layout.row(0), "Destroyer teaching: " + (settings.mastery() ? "ON" : "OFF"), () -> send("mastery", settings.mastery() ? 0 : 1));
            number(layout.row(1), "mastery_minutes", "Minutes / reward", "Both learner and God of Destruction must meditate.", settings.masteryMinutes(), 1, 1, 1440, value -> send("mastery_minutes", value));
            // The field shows the amount in thousandths, so 0.1 is shown as 100, and 250 entered
            // here is sent as 0.25. The bounds 1 and 100000 map to the 0.001 and 100 clamps in
            // Settings.
            number(layout.row(2), "mastery_amount", "Mastery x0.001", "100 = 0.1 mastery points per reward. Mastery can be banked before unlock.", (int) Math.round(settings.masteryAmount() * 1000D), 10, 1, 100000, value -> send("mastery_amount", (double) value / 1000D));
        }
        KaiMenuLayout.Rect footer = layout.footer();
        KaiMenuLayout.Rect controls = new KaiMenuLayout.Rect(footer.x(), footer.y(), footer.width(), 20);
        // With two pages, both arrows do the same flip, then re-initialise so the other page's
        // rows replace the current ones.
        button(KaiMenuLayout.column(controls, 0, 4, 6), "<", () -> {
            page = 1 - page;
            m_232761_();
        });
        button(KaiMenuLayout.column(controls, 1, 4, 6), "God Forms", () -> KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestMeditationGodFormsPacket()));
        button(KaiMenuLayout.column(controls, 2, 4, 6), "Back", this::m_7379_);
        button(KaiMenuLayout.column(controls, 3, 4, 6), ">", () -> {
            page = 1 - page;
            m_232761_();
        });
    }

    private void send(String key, double value) { KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SetMeditationConfigPacket(key, value)); }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float tick) {
        frame(g);
        centered(g, "Living World Meditation Teaching", layout.frame().y() + 9, 0xFFFFA6C9);
        centered(g, page == 0 ? "Potential Unlock" : "First God-Form Mastery", layout.frame().y() + 23, 0xFFFFD7E7);
        centered(g, "Page " + (page + 1) + "/2 | " + (available ? "Meditation ready" : "Meditation unavailable/disabled"), layout.footer().y() + 26, 0xFFB8C0D0);
        super.m_88315_(g, mx, my, tick);
    }

    /**
     * Closing returns to the admin menu page instead of leaving the screen stack.
     */
    @Override public void m_7379_() { KaiClient.requestAdminPage(13); }
}
