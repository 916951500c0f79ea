/*
 * Client menu for Kai Kai teleportation built from an OpenKaiKaiMenuPacket. Only the sections the
 * packet enables are shown: player target, saved location, XYZ teleport and group toggle. Each
 * action button sends a KaiKaiActionPacket whose value carries a group flag prefix and then calls
 * m_7379_. The target and group buttons change the selected and group fields and call m_232761_ to
 * rebuild the widgets, so their labels refresh while those fields keep their values.
 */
package com.alviren.kaipath;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class KaiKaiScreen extends Screen {
    private final KaiNetwork.OpenKaiKaiMenuPacket data;
    private final String[] players;
    private EditBox coords;
    private int selected;
    private boolean group = false;

    public KaiKaiScreen(KaiNetwork.OpenKaiKaiMenuPacket data) {
        super(Component.m_237113_("Kai Kai"));
        this.data = data;
        // Names arrive newline-separated, and an empty string yields no targets instead of one
        // empty name.
        players = data.players().isEmpty() ? new String[0] : data.players().split("\n");
    }

    private void send(String action, String value) {
        KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.KaiKaiActionPacket(action,
                group && data.groupAllowed() ? "1|" + value : "0|" + value));
        m_7379_();
    }

    @Override
    protected void m_7856_() {
        int x = this.f_96543_ / 2 - 125;
        int y = this.f_96544_ / 2 - 77;
        if (data.player()) {
            // Each press advances the target and wraps with modulo: with 3 players, index 2 goes
            // back to 0.
            m_142416_(KaiButton.create(Component.m_237113_(players.length == 0 ? "No online targets" : "Target: " + players[selected]), b -> {
                if (players.length > 0) { selected = (selected + 1) % players.length; m_232761_(); }
            }, x, y, 250, 20));
            m_142416_(KaiButton.create(Component.m_237113_("Request Player Teleport"), b -> {
                if (players.length > 0) send("player", players[selected]);
            }, x, y + 24, 250, 20));
        }
        if (data.saved()) {
            m_142416_(KaiButton.create(Component.m_237113_("Save Current Location"), b -> send("save", ""), x, y + 50, 123, 20));
            m_142416_(KaiButton.create(Component.m_237113_("Teleport to Saved"), b -> send("saved", ""), x + 127, y + 50, 123, 20));
        }
        coords = new EditBox(this.f_96547_, x, y + 79, 250, 20, Component.m_237113_("X, Y, Z"));
        coords.m_94199_(100);
        coords.m_257771_(Component.m_237113_("X, Y, Z (same dimension)"));
        m_142416_(coords);
        // Converts the millisecond cooldown to whole seconds rounded up: 1500 gives 2, 1 gives 1,
        // and 0 gives 0.
        long seconds = (data.cooldown() + 999L) / 1000L;
        AbstractWidget xyzButton = KaiButton.create(Component.m_237113_(!data.xyz()
                ? "XYZ Disabled" : seconds > 0 ? "XYZ Cooldown: " + seconds + "s" : "Teleport to XYZ"),
                b -> send("xyz", coords.m_94155_()), x, y + 103, 250, 20);
        // The button is inactive when XYZ is disabled or any cooldown remains, and its label
        // states which.
        xyzButton.f_93623_ = data.xyz() && seconds == 0;
        m_142416_(xyzButton);
        if (data.groupAllowed()) {
            m_142416_(KaiButton.create(Component.m_237113_("Group Kai Kai: " + (group ? "ON" : "OFF") + " (" + data.groupRadius() + " blocks)"),
                    b -> { group = !group; m_232761_(); }, x, y + 129, 250, 20));
        }
        m_142416_(KaiButton.create(Component.m_237113_("Close"), b -> m_7379_(), x, y + 155, 250, 20));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);
        // The 290-pixel panel sits offset from the screen centre to frame the widgets placed in
        // m_7856_.
        int l = f_96543_ / 2 - 145, t = f_96544_ / 2 - 115;
        if (UltraCreationGui.enabled()) UltraCreationGui.panel(g, l, t, 290, 290);
        else g.m_280509_(l, t, l + 290, t + 290, 0xF0121A2A);
        // Two accent strips are drawn over the panel: 4 pixels along the left edge and 3 along the
        // top.
        g.m_280509_(l, t, l + 4, t + 290, 0xFFFF9FC5);
        g.m_280509_(l, t, l + 290, t + 3, 0xFFFF9FC5);
        g.m_280137_(f_96547_, "Supreme Kai - Kai Kai", f_96543_ / 2, t + 17, 0xFFFFD2E4);
        g.m_280137_(f_96547_, "Divine Teleportation", f_96543_ / 2, t + 33, 0xFFE9EDF5);
        super.m_88315_(g, mx, my, pt);
    }

    @Override public boolean m_7043_() { return false; }
}
