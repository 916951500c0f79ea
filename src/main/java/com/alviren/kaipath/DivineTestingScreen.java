/*
 * Client screen that shows a server-sent snapshot of divine form data for one target player, lets
 * an operator search, page through and pick a form, and sends testing actions back to the server.
 * Each server reply reaches receive, which replaces the open screen with a new instance carrying
 * the search text and, for the same target, the selection and page. The init method rebuilds the
 * layout, filtered list, chosen form and every button from that state. Any action sets waiting,
 * which disables the controls until the next reply replaces the screen.
 */
package com.alviren.kaipath;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class DivineTestingScreen extends KaiMenuScreen {
    /**
     * Screen that Back returns to; receive passes it on from the old instance, so repeated replies
     * never stack testing screens on each other.
     */
    private final Screen parent;
    /**
     * Server payload read throughout: Target, TargetName, Message, the Players list and the
     * per-form compounds fed to DivineTestingMenu.filter.
     */
    private final CompoundTag data;
    private String search = "";
    private String selected = "";
    private int page;
    private DivineTestingMenu.View view;
    private List<CompoundTag> forms = List.of();
    private CompoundTag chosen;
    /**
     * Nothing in this class clears the flag; it ends only when receive builds a fresh instance
     * with it false.
     */
    private boolean waiting;

    private DivineTestingScreen(Screen parent, CompoundTag data) {
        super(Component.m_237113_("Divine Form Testing"));
        this.parent = parent;
        this.data = data;
    }

    Screen parent() { return parent; }

    public static void receive(CompoundTag data) {
        Minecraft mc = Minecraft.m_91087_();
        DivineTestingScreen old = mc.f_91080_ instanceof DivineTestingScreen s ? s : null;
        // With no testing screen open, whatever screen is showing becomes the parent.
        DivineTestingScreen next = new DivineTestingScreen(old == null ? mc.f_91080_ : old.parent, data);
        if (old != null) {
            next.search = old.search;
            // Selection and page carry over only when the target id is unchanged, since another
            // player's form list can differ.
            if (old.data.m_128342_("Target").equals(data.m_128342_("Target"))) { next.selected = old.selected; next.page = old.page; }
        }
        mc.m_91152_(next);
    }

    private void send(String action) {
        // Drops clicks while a request is pending, so one reply answers one action.
        if (waiting) return;
        waiting = true;
        KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.DivineTestingActionPacket(data.m_128342_("Target"), action, selected));
    }
    protected void m_7856_() {
        view = DivineTestingMenu.layout(f_96543_, f_96544_); layout = view.panel();
        // Clamps the kept page to the new page count; if the count is 0, the outer max still gives
        // page 0.
        forms = DivineTestingMenu.filter(data, search); page = Math.max(0, Math.min(page, KaiMenuLayout.pageCount(forms.size(), view.rows()) - 1));
        // If the selected key is no longer in the filtered list, the first form of the current
        // page is chosen; for example page 1 with 8 rows picks index 8, capped at the last form.
        // An empty list clears the selection.
        chosen = forms.stream().filter(f -> f.m_128461_("Key").equals(selected)).findFirst().orElse(null); if (chosen == null && !forms.isEmpty()) { chosen = forms.get(Math.min(page * view.rows(), forms.size() - 1)); selected = chosen.m_128461_("Key"); } if (forms.isEmpty()) selected = "";
        KaiMenuLayout.Rect frame = layout.frame(); KaiMenuLayout.Rect header = new KaiMenuLayout.Rect(layout.body().x(), frame.y() + 32, layout.body().width(), 20); KaiMenuLayout.Rect targetRect = KaiMenuLayout.column(header, 0, 2, 8);
        button(targetRect, "Player: " + data.m_128461_("TargetName"), this::nextPlayer).m_257544_(Tooltip.m_257550_(Component.m_237113_("Click to cycle online players. All actions affect the named player.\n" + data.m_128461_("Message"))));
        KaiMenuLayout.Rect searchRect = KaiMenuLayout.column(header, 1, 2, 8);
        // Typing resets page and selection and rebuilds every widget, which replaces this box;
        // focus and cursor are read first and then copied onto the new EditBox so typing continues
        // uninterrupted.
        EditBox input = new EditBox(f_96547_, searchRect.x(), searchRect.y(), searchRect.width(), searchRect.height(), Component.m_237113_("Search divine forms")); input.m_94199_(80); input.m_257771_(Component.m_237113_("Search name, ID, kai, destroyer")); input.m_94144_(search); input.m_94151_(value -> { search = value; page = 0; selected = ""; boolean focused = input.m_93696_(); int cursor = input.m_94207_(); m_232761_(); for (GuiEventListener child : m_6702_()) if (child instanceof EditBox box) { box.m_93692_(focused); box.m_94196_(cursor); if (focused) m_7522_(box); } }); m_142416_(input);
        // Status checks run in order: a disabled form shows Disabled even if test-unlocked, and
        // Locked appears only when a non-empty Reason remains.
        int start = page * view.rows(); for (int i = start; i < Math.min(forms.size(), start + view.rows()); i++) { CompoundTag form = forms.get(i); String key = form.m_128461_("Key"); String status = !form.m_128471_("Enabled") ? "Disabled" : form.m_128471_("TestUnlocked") ? "Test" : form.m_128461_("Reason").isEmpty() ? "Ready" : "Locked"; KaiMenuLayout.Rect rect = new KaiMenuLayout.Rect(view.list().x(), view.list().y() + (i - start) * 24, view.list().width(), 20); button(rect, (key.equals(selected) ? "> " : "") + "[" + status + "] " + form.m_128461_("Name"), () -> { selected = key; m_232761_(); }).m_257544_(Tooltip.m_257550_(Component.m_237113_(details(form)))); }
        KaiMenuLayout.Rect footer = layout.footer(); KaiMenuLayout.Rect row = new KaiMenuLayout.Rect(footer.x(), footer.y(), footer.width(), 20);
        // Changing page clears the selection so init picks the first form of the new page.
        button(KaiMenuLayout.column(row, 0, 5, 4), "<", () -> { page--; selected = ""; m_232761_(); }).f_93623_ = page > 0;
        control(KaiMenuLayout.column(row, 1, 5, 4), "Unlock", "unlock", true, "Bypass rank, trials, prerequisites, path lock and costs for this form. Does not change progression.");
        control(KaiMenuLayout.column(row, 2, 5, 4), "Test", "test", true, "Unlock and transform the selected player immediately. Clicking an active form powers it off.");
        control(KaiMenuLayout.column(row, 3, 5, 4), "Master", "master", true, "Set selected native form mastery to 100%. Does not unlock it or change prerequisite skills.");
        button(KaiMenuLayout.column(row, 4, 5, 4), ">", () -> { page++; selected = ""; m_232761_(); }).f_93623_ = page + 1 < KaiMenuLayout.pageCount(forms.size(), view.rows());
        row = new KaiMenuLayout.Rect(footer.x(), footer.y() + 24, footer.width(), 20);
        control(KaiMenuLayout.column(row, 0, 4, 4), "Unlock all", "unlock_all", false, "Test-unlock all enabled forms for the player's current race, including forms outside the search.");
        control(KaiMenuLayout.column(row, 1, 4, 4), "Master all", "master_all", false, "Set mastery to 100% for all enabled forms for the current race. Mastery is retained after revoking test unlocks.");
        control(KaiMenuLayout.column(row, 2, 4, 4), "Revoke", "revoke", true, "Remove the selected testing grant. Normal requirements and costs resume; mastery is retained.");
        control(KaiMenuLayout.column(row, 3, 4, 4), "Clear grants", "clear", false, "Remove all testing grants for this player, across races. Ranks, trials and mastery are retained.");
        row = new KaiMenuLayout.Rect(footer.x(), footer.y() + 48, footer.width(), 20); button(KaiMenuLayout.column(row, 0, 3, 4), "My forms", () -> KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.DivinePowerActionPacket("menu"))); button(KaiMenuLayout.column(row, 1, 3, 4), "Config editor", () -> KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.DivineEditorRequestPacket(-1, ""))); button(KaiMenuLayout.column(row, 2, 3, 4), "Back", this::m_7379_);
    }
    /**
     * Single-form actions need a chosen form.
     */
    private void control(KaiMenuLayout.Rect rect, String label, String action, boolean single, String help) {
        AbstractWidget button = button(rect, label, () -> send(action));
        // When single is true and chosen is null the middle clause fails first, so chosen is never
        // read; revoke stays usable on disabled forms, while other single actions need Enabled.
        button.f_93623_ = !waiting && (!single || chosen != null) && (action.equals("revoke") || !single || chosen.m_128471_("Enabled"));
        button.m_257544_(Tooltip.m_257550_(Component.m_237113_(help)));
    }
    private void nextPlayer() {
        if (waiting) return;
        ListTag players = data.m_128437_("Players", 10);
        if (players.isEmpty()) return;
        int index = 0;
        // Picks the player after the current target, wrapping: with 3 players and the target at
        // index 2 it picks index 0; a target not in the list also gives index 0.
        for (int i = 0; i < players.size(); i++) if (players.m_128728_(i).m_128342_("Id").equals(data.m_128342_("Target"))) { index = (i + 1) % players.size(); break; }
        waiting = true;
        // Asks for a fresh menu for the new player with an empty form key.
        KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.DivineTestingActionPacket(players.m_128728_(index).m_128342_("Id"), "menu", ""));
    }
    /**
     * Builds the tooltip and detail panel text; empty Reason and NormalReason strings are shown as
     * Ready and Requirements met.
     */
    private String details(CompoundTag form) { String state = form.m_128471_("TestUnlocked") ? "TEST UNLOCK: progression + costs bypassed" : "Normal progression"; String normal = form.m_128461_("NormalReason"); return form.m_128461_("Name") + "\n" + state + "\n" + form.m_128461_("Detail") + "\nCurrent: " + (form.m_128461_("Reason").isEmpty() ? "Ready" : form.m_128461_("Reason")) + "\nWithout testing: " + (normal.isEmpty() ? "Requirements met" : normal); }
    /**
     * Scrolling over the list moves one page per wheel step, up meaning back, clamped to the valid
     * range; it clears the selection and rebuilds as the arrow buttons do.
     */
    @Override public boolean m_6050_(double x, double y, double delta) { if (view.list().contains(x, y)) { int pages = KaiMenuLayout.pageCount(forms.size(), view.rows()); page = Math.max(0, Math.min(pages - 1, page + (delta > 0.0D ? -1 : delta < 0.0D ? 1 : 0))); selected = ""; m_232761_(); return true; } return super.m_6050_(x, y, delta); }
    @Override public void m_88315_(GuiGraphics g, int x, int y, float partial) {
        frame(g);
        centered(g, "Divine Form Testing — " + forms.size() + " forms — " + (page + 1) + "/" + KaiMenuLayout.pageCount(forms.size(), view.rows()), layout.frame().y() + 8, 0xFFFFA6C9);
        // A pending request takes priority over the server message.
        String message = waiting ? "Waiting for server…" : data.m_128461_("Message").isEmpty() ? "Select player and form. Operator level 2 required." : data.m_128461_("Message");
        centered(g, message, layout.frame().y() + 20, 0xFFB8C0D0);
        if (chosen != null && view.detail().width() > 0) {
            // Clips drawing to the detail rectangle so wrapped lines past its bottom are hidden;
            // wrapping uses the width minus 4 and an 11-pixel line step.
            KaiMenuLayout.Rect r = view.detail(); g.m_280588_(r.x(), r.y(), r.right(), r.bottom()); int lineY = r.y();
            for (FormattedCharSequence line : f_96547_.m_92923_(Component.m_237113_(details(chosen)), r.width() - 4)) { g.m_280648_(f_96547_, line, r.x(), lineY, 0xFFE0E5EE); lineY += 11; }
            g.m_280618_();
        } else if (forms.isEmpty()) g.m_280488_(f_96547_, "No forms match this search.", view.list().x(), view.list().y() + 4, 0xFFB8C0D0);
        // Widgets are drawn last, above the frame and text.
        super.m_88315_(g, x, y, partial);
    }
    /**
     * Returns straight to the saved parent rather than any earlier testing screen.
     */
    @Override public void m_7379_() { f_96541_.m_91152_(parent); }
}
