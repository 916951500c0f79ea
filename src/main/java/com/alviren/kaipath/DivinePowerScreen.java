/*
 * Shows the Divine forms listed in a server-sent CompoundTag as a paged column of buttons, with
 * footer controls for paging, power off, refresh and back, plus testing and editor requests for
 * admins. receive is the entry point: each incoming tag builds a new screen that inherits the
 * earlier panel's parent and page, and the widget pass then slices the Forms list by that page.
 * Buttons only send action strings or packets through KaiNetwork.CHANNEL, and the text drawn here
 * changes only when another tag arrives through receive.
 */
package com.alviren.kaipath;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Houses every Divine action behind one compact panel. All dynamic text is
 * taken from the data tag sent by the server.
 */
@OnlyIn(Dist.CLIENT)
public final class DivinePowerScreen extends KaiMenuScreen {
    /**
     * Screen to return to on close; receive passes it along unchanged from one Divine panel to the
     * next.
     */
    private final Screen parent;
    private final CompoundTag data;
    /**
     * Zero-based page index; it may arrive out of range from an earlier tag and is clamped when
     * the widgets are laid out.
     */
    private int page;

    private DivinePowerScreen(Screen parent, CompoundTag data) {
        super(Component.m_237113_("Divine Powers"));
        this.parent = parent;
        this.data = data;
    }

    public static void receive(CompoundTag data) {
        // A tag flagged TestingMenu belongs to DivineTestingScreen, so it is forwarded and no
        // power panel is built.
        if (data.m_128471_("TestingMenu")) {
            DivineTestingScreen.receive(data);
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        Screen parent;
        // When mc.f_91080_ is a DivinePowerScreen or a DivineTestingScreen, that screen's own
        // parent is reused rather than the screen itself, so successive tags never chain Divine
        // screens as each other's parents; any other value becomes the parent directly.
        if (mc.f_91080_ instanceof DivinePowerScreen power) parent = power.parent;
        else if (mc.f_91080_ instanceof DivineTestingScreen testing) parent = testing.parent();
        else parent = mc.f_91080_;
        // The page carries over only from an earlier DivinePowerScreen; from any other screen the
        // list opens on page 0.
        int page = mc.f_91080_ instanceof DivinePowerScreen power2 ? power2.page : 0;
        DivinePowerScreen next = new DivinePowerScreen(parent, data);
        next.page = page;
        mc.m_91152_(next);
    }

    private void send(String action) {
        KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.DivinePowerActionPacket(action));
    }

    @Override
    protected void m_7856_() {
        // Layout and page bounds are recomputed on every call rather than stored, so a shorter
        // Forms list in a new tag still lands on a valid page.
        layout = KaiMenuLayout.panel(this.f_96543_, this.f_96544_, 460, 340, 62, 76);
        ListTag forms = data.m_128437_("Forms", 10);
        // At least one row keeps page * rows and i % rows meaningful. With 7 forms, 3 rows and
        // page 2, the loop covers index 6 only and places it in row slot 0.
        int rows = Math.max(1, layout.rows());
        int pages = KaiMenuLayout.pageCount(forms.size(), rows);
        page = Math.min(page, pages - 1);
        for (int i = page * rows; i < Math.min(forms.size(), (page + 1) * rows); i++) {
            CompoundTag f = forms.m_128728_(i);
            // An empty Reason means unlocked; a non-empty one is appended under Detail in the
            // tooltip.
            boolean unlocked = f.m_128461_("Reason").isEmpty();
            // Both Id and Group must match, so a form sharing the Id from another group is not
            // marked active.
            boolean active = data.m_128461_("Active").equals(f.m_128461_("Id")) && data.m_128461_("ActiveGroup").equals(f.m_128461_("Group"));
            // Prefix precedence is Active, then Test, then nothing for unlocked forms, then
            // Locked; an active form that is also locked shows [Active].
            AbstractWidget widget = button(layout.row(i % rows), (active ? "[Active] " : f.m_128471_("TestUnlocked") ? "[Test] " : unlocked ? "" : "[Locked] ") + f.m_128461_("Name"), () -> send(f.m_128461_("Key")));
            widget.m_257544_(Tooltip.m_257550_(Component.m_237113_(f.m_128461_("Detail") + (unlocked ? "" : "\n" + f.m_128461_("Reason")))));
            // The active form keeps this flag set even when it carries a Reason, unlike the other
            // locked entries.
            widget.f_93623_ = unlocked || active;
        }
        KaiMenuLayout.Rect foot = layout.footer();
        boolean corruptKai = data.m_128471_("CorruptKai");
        if (corruptKai) button(new KaiMenuLayout.Rect(foot.x(), foot.y(), foot.width(), 20), "Corrupt Kai progress", () -> this.f_96541_.m_91152_(new DivineDetailsScreen(this, "Corrupt Kai Progress", data.m_128461_("Corruption")))).m_257544_(Tooltip.m_257550_(Component.m_237113_("Open corruption progress and energy details.")));
        // The Corrupt Kai button takes a 20-high row, so with a 4 gap the paging controls drop by
        // 24; the last row adds another 24 below them.
        int rowOffset = corruptKai ? 24 : 0;
        KaiMenuLayout.Rect controls = new KaiMenuLayout.Rect(foot.x(), foot.y() + rowOffset, foot.width(), 20);
        button(KaiMenuLayout.column(controls, 0, 4, 4), "<", () -> {
            // Page is floored at 0 here, and this button's flag is set only while page > 0.
            page = Math.max(0, page - 1);
            this.m_232761_();
        }).f_93623_ = page > 0;
        button(KaiMenuLayout.column(controls, 1, 4, 4), "Power off", () -> send("off"));
        button(KaiMenuLayout.column(controls, 2, 4, 4), "Refresh", () -> send("menu")).m_257544_(Tooltip.m_257550_(Component.m_237113_("Refresh mastery, energy and requirements.\n" + data.m_128461_("Stacking"))));
        button(KaiMenuLayout.column(controls, 3, 4, 4), ">", () -> {
            // Not bounded here; the flag below is set only while page + 1 < pages, and the layout
            // clamp catches any overshoot.
            page++;
            this.m_232761_();
        }).f_93623_ = page + 1 < pages;
        KaiMenuLayout.Rect last = new KaiMenuLayout.Rect(foot.x(), foot.y() + rowOffset + 24, foot.width(), 20);
        // Back spans the whole last row for non-admins and shares it three ways with the admin
        // buttons otherwise.
        button(data.m_128471_("Admin") ? KaiMenuLayout.column(last, 0, 3, 4) : last, "Back", this::m_7379_);
        if (data.m_128471_("Admin")) {
            // Both admin buttons only send request packets to the server.
            button(KaiMenuLayout.column(last, 1, 3, 4), "Admin testing", () -> KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.DivineTestingActionPacket(this.f_96541_.f_91074_.m_20148_(), "menu", "")));
            button(KaiMenuLayout.column(last, 2, 3, 4), "Server editor", () -> KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.DivineEditorRequestPacket(-1, "")));
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int x, int y, float partial) {
        frame(g);
        // The page number is shown one-based.
        centered(g, "Divine Powers — " + (page + 1), layout.frame().y() + 10, 0xFFFFA6C9);
        // An empty Active value is labelled Base; otherwise ActiveName is shown rather than the
        // raw id.
        centered(g, "Active: " + (data.m_128461_("Active").isEmpty() ? "Base" : data.m_128461_("ActiveName")), layout.frame().y() + 26, 0xFFFFFFFF);
        centered(g, data.m_128461_("Energy"), layout.frame().y() + 42, 0xFFB8C0D0);
        // angelStatus is static state from DivinePowerClient, drawn on its own line only when
        // non-empty.
        if (!DivinePowerClient.angelStatus.isEmpty()) centered(g, DivinePowerClient.angelStatus, layout.frame().y() + 52, 0xFFB8C0D0);
        super.m_88315_(g, x, y, partial);
    }

    @Override
    public void m_7379_() {
        // Closing goes straight to the stored parent, skipping every Divine panel that replaced
        // another in between.
        this.f_96541_.m_91152_(parent);
    }
}
