/*
 * Client screen that shows one planet's gravity state from a PlanetGravitySnapshot sent by the
 * server and lets the player request a change, a reset or a fresh view. Every button goes through
 * request, which sends a PlanetGravityActionPacket. The server answers with a snapshot that
 * receive hands to update, which clears the pending flag and refreshes the buttons. While no
 * snapshot has arrived, the tick method keeps re-sending view requests. The typed draft, not the
 * widget, holds the target value, so it survives widget rebuilds.
 */
package com.alviren.kaipath;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Per-planet gravity administration screen. */
@OnlyIn(Dist.CLIENT)
public final class PlanetGravityScreen extends Screen {
    private final Screen parent;
    private PlanetGravitySnapshot data; private EditBox input; private String draft = "";
    /**
     * pending is true from construction until the first snapshot, and again from each request
     * until the next one; while it holds, apply and reset stay disabled.
     */
    private String message = ""; private int ticks; private int viewRetries; private boolean pending = true;

    public PlanetGravityScreen(Screen parent) {
        super(Component.m_237113_("Planet Gravity")); this.parent = parent;
    }

    public static void receive(PlanetGravitySnapshot snapshot) {
        // Snapshots that arrive while the checked client field holds any other screen are dropped.
        if (Minecraft.m_91087_().f_91080_ instanceof PlanetGravityScreen screen) screen.update(snapshot);
    }

    private void update(PlanetGravitySnapshot snapshot) {
        // The draft is replaced by the saved value only on the first snapshot or when the planet
        // or its presence changes, so text being typed survives refreshes on the same planet.
        boolean changed = data == null || data.present() != snapshot.present() || data.planet() != snapshot.planet();
        data = snapshot; pending = false; viewRetries = 0;
        if (changed) { draft = Double.toString(data.current()); if (input != null) input.m_94144_(draft); message = ""; }
        if (!snapshot.message().isEmpty()) message = snapshot.message();
        refreshButtons();
    }

    /**
     * The panel is at most 440 by 290 and shrinks to keep margins of 16 and 12 from the dimensions
     * it reads. Rows are 12 high below a height of 240, else 19.
     */
    private int panelWidth() { return Math.min(440, f_96543_ - 16); }
    private int panelHeight() { return Math.min(290, f_96544_ - 12); }
    private int left() { return (f_96543_ - panelWidth()) / 2; }
    private int top() { return (f_96544_ - panelHeight()) / 2; }
    private int row() { return f_96544_ < 240 ? 12 : 19; }

    /**
     * Set and reset are dropped locally when the snapshot would refuse them; view is always sent.
     * The planet id (0 before any snapshot) lets the server refuse a change after the player has
     * moved.
     */
    private void request(String action) {
        double target = target();
        if (action.equals("set") && (data == null || !data.canSet(target))) return;
        if (action.equals("reset") && (data == null || !data.canReset())) return;
        pending = true; ticks = 0; refreshButtons();
        KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.PlanetGravityActionPacket(action, data == null ? 0L : data.planet(), target));
    }

    @Override protected void m_7856_() {
        int x = left() + 12, w = panelWidth() - 24, h = row();
        // Four row slots are reserved above the bottom: three control rows and the status line.
        // With row 19 and panel 290 this gives top + 290 - 88 - 9 = top + 193.
        int controls = top() + panelHeight() - 4 * (h + 3) - 9;
        input = new EditBox(f_96547_, x + w / 3, controls, w / 3, h, Component.m_237113_("Target gravity in G"));
        input.m_94199_(20); input.m_94144_(draft); input.m_257544_(Tooltip.m_257550_(Component.m_237113_("Enter the planet's desired gravity in G.")));
        input.m_94151_(text -> { draft = text; refreshButtons(); }); m_142416_(input);
        // The plus button's width w - 2w/3 - 4 absorbs the integer remainder so it ends at x + w;
        // for w = 416 it starts at x + 281 and is 135 wide.
        button(x, controls, w / 3 - 4, h, "\u22121G", () -> adjust(-1));
        button(x + 2 * w / 3 + 4, controls, w - 2 * w / 3 - 4, h, "+1G", () -> adjust(1));
        int y = controls + h + 3;
        apply = button(x, y, w / 2 - 2, h, "Apply Gravity", () -> request("set"));
        reset = button(x + w / 2 + 2, y, w - w / 2 - 2, h, "Restore Natural", () -> request("reset"));
        y += h + 3; button(x, y, w / 2 - 2, h, "Refresh", () -> request("view"));
        button(x + w / 2 + 2, y, w - w / 2 - 2, h, "Back", this::m_7379_);
        refreshButtons(); if (data == null) request("view");
    }

    private AbstractWidget apply, reset;
    private AbstractWidget button(int x, int y, int w, int h, String text, Runnable action) {
        return m_142416_(KaiButton.create(Component.m_237113_(text), b -> action.run(), x, y, w, h));
    }
    /**
     * Unparseable text yields NaN, which fails every range comparison in canSet, so apply stays
     * disabled.
     */
    private double target() { try { return Double.parseDouble(draft); } catch (NumberFormatException ignored) { return Double.NaN; } }
    /**
     * Steps from the typed value, or from current when the text is not finite, then clamps to the
     * limits. With current 3.0 and text abc, +1 writes 4.0; with text 100 and maximum 100 it
     * writes 100.0.
     */
    private void adjust(int delta) {
        if (data == null) return;
        double value = target(); if (!Double.isFinite(value)) value = data.current();
        input.m_94144_(Double.toString(Math.max(data.minimum(), Math.min(data.maximum(), value + delta))));
    }
    private void refreshButtons() {
        if (apply != null) apply.f_93623_ = !pending && data != null && data.canSet(target());
        if (reset != null) reset.f_93623_ = !pending && data != null && data.canReset();
    }

    @Override public void m_86600_() {
        if (input != null) input.m_94120_();
        // Every 20 ticks without a snapshot a view is re-sent; the 50th count stops sending and
        // shows the failure text, so 49 retries follow the first request.
        if (data == null && ++ticks >= 20) {
            if (++viewRetries >= 50) {
                ticks = 0; message = "Failed to load planetary gravity after multiple attempts.";
            } else {
                ticks = 0; request("view");
            }
        }
    }

    private void line(GuiGraphics g, String text, int y, int color) {
        g.m_280056_(f_96547_, f_96547_.m_92834_(text, panelWidth() - 24), left() + 12, y, color, false);
    }

    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g); UltraCreationGui.panel(g, left(), top(), panelWidth(), panelHeight());
        int x = left(), y = top(), h = row(); g.m_280137_(f_96547_, "Planet Gravity", x + panelWidth() / 2, y + 8, 0xFFFFA6C9);
        int info = y + 23;
        if (data == null) line(g, viewRetries >= 50 ? message : "Loading current planet…", info, 0xFFD9C4E5);
        else {
            line(g, data.present() ? "Planet ID: " + data.planet() : "Stand on an intact Ultra planet or moon.", info, 0xFFD9C4E5);
            line(g, "Natural: " + number(data.natural()) + "G  |  Saved: " + (data.overridden() ? number(data.current()) + "G" : "Natural"), info + h, 0xFFECE7F3);
            line(g, "Effective DMZ gravity: " + number(data.effective()) + "G", info + 2 * h, 0xFFECE7F3);
            // Ticks round up to whole seconds: 21 ticks show 2s.
            line(g, "Creation Energy: " + data.energy() + "  |  Cooldown: " + ((data.cooldown() + 19) / 20) + "s", info + 3 * h, 0xFFECE7F3);
            double target = target(); String cost = PlanetGravityData.valid(target) ? Long.toString(data.cost(target)) : "—";
            line(g, "Limits: " + number(data.minimum()) + "–" + number(data.maximum()) + "G  |  Apply cost: " + cost, info + 4 * h, 0xFFFFD7E7);
            // Reset cost is the cost from the saved value back to natural, and 0 without an
            // override.
            line(g, "Reset cost: " + (data.overridden() ? data.cost(data.natural()) : 0) + " energy", info + 5 * h, 0xFFFFD7E7);
        }
        String status = data == null ? (viewRetries >= 50 ? message : "") : (!data.enabled() ? "Planetary gravity is disabled by the server." : message);
        line(g, status, top() + panelHeight() - 15, 0xFFFFB7D6);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
    private static String number(double value) { return String.format(Locale.ROOT, "%.2f", value); }
    /**
     * Reached from the Back button; it passes parent to the client field and asks the server for
     * fresh Kai status.
     */
    @Override public void m_7379_() { f_96541_.m_91152_(parent); KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestKaiStatusPacket()); }
    @Override public boolean m_7043_() { return false; }
}
