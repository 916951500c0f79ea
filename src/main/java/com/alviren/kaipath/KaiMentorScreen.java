/*
 * Client screen that shows one mentor offer. It wraps the dialogue and requirement into coloured
 * lines inside a scrollable body, adds an accept button for the offered action, and adds progress
 * and goodbye buttons. Accepting sends the mentor's entity id, UUID and action back to the server,
 * which checks them again before acting.
 */
package com.alviren.kaipath;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class KaiMentorScreen extends KaiMenuScreen {
    /**
     * One wrapped text row with its ARGB colour.
     */
    private record Line(net.minecraft.util.FormattedCharSequence text, int color) {}

    private final KaiNetwork.OpenKaiMentorPacket data;
    private final List<Line> lines = new ArrayList<>();
    /**
     * Pixel offset into the body. It is kept when `init` reruns and re-clamped against the new
     * content height.
     */
    private int scroll;

    public KaiMentorScreen(KaiNetwork.OpenKaiMentorPacket data) {
        super(Component.m_237113_(data.name() + " - Universe " + data.universe()));
        this.data = data;
    }

    @Override
    protected void m_7856_() {
        // The footer is made taller when an action exists, so the accept button fits above the two
        // bottom buttons.
        layout = KaiMenuLayout.panel(
                this.f_96543_,
                this.f_96544_,
                440,
                320,
                44,
                data.action() == KaiMentorDialogue.Action.NONE ? 48 : 76);
        // `init` runs again on resize, so lines are cleared and rewrapped to the new body width.
        lines.clear();
        for (var line : this.f_96547_.m_92923_(
                Component.m_237113_(data.dialogue()), layout.body().width())) {
            lines.add(new Line(line, 0xFFE9EDF5));
        }
        // A blank row separates the dialogue from the requirement text.
        lines.add(new Line(net.minecraft.util.FormattedCharSequence.f_13691_, 0xFFE9EDF5));
        for (var line : this.f_96547_.m_92923_(
                Component.m_237113_(data.requirement()), layout.body().width())) {
            // Requirement lines use one colour when the action is enabled and an orange tone when
            // it is blocked.
            lines.add(new Line(
                    line,
                    data.enabled() ? 0xFFFFD7E7 : 0xFFFFC080));
        }
        // Each row is 12 pixels tall, so 30 rows give 360 pixels of content to clamp against the
        // body height.
        scroll = KaiMenuLayout.clampScroll(
                scroll,
                lines.size() * 12,
                layout.body().height());

        if (data.action() != KaiMentorDialogue.Action.NONE) {
            String label = switch (data.action()) {
                case BEGIN -> "Become a Kai Candidate - Universe "
                        + data.universe();
                case TRAIN -> "Become a Kai in Training";
                case APPOINT -> "Become Supreme Kai of Universe "
                        + data.universe();
                case NONE -> "";
            };
            AbstractWidget accept = button(
                    new KaiMenuLayout.Rect(
                            layout.footer().x(),
                            layout.footer().y() + 18,
                            layout.footer().width(),
                            20),
                    label,
                    () -> KaiNetwork.CHANNEL.sendToServer(
                            new KaiNetwork.KaiMentorActionPacket(
                                    data.entityId(),
                                    data.uuid(),
                                    data.action())));
            // The button is shown even when the offer is disabled, but it cannot be pressed.
            accept.f_93623_ = data.enabled();
        }
        var footer = new KaiMenuLayout.Rect(
                layout.footer().x(),
                layout.footer().bottom() - 28,
                layout.footer().width(),
                20);
        button(
                KaiMenuLayout.column(footer, 0, 2, 8),
                "My Kai Progress",
                () -> KaiNetwork.CHANNEL.sendToServer(
                        new KaiNetwork.RequestKaiStatusPacket()));
        button(
                KaiMenuLayout.column(footer, 1, 2, 8),
                "Goodbye",
                this::m_7379_);
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
        // Wheel input outside the body goes to the parent. Inside, one notch of `delta` 1 moves 24
        // pixels, which is two rows.
        if (!layout.body().contains(x, y)) return super.m_6050_(x, y, delta);
        scroll = KaiMenuLayout.clampScroll(
                scroll - (int) (delta * 24),
                lines.size() * 12,
                layout.body().height());
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float t) {
        frame(g);
        centered(g, this.f_96539_.getString(),
                layout.frame().y() + 15, 0xFFFFD7E7);
        var r = layout.body();
        // Clipping to the body hides rows scrolled above or below it until the clip is released
        // after the loop.
        g.m_280588_(r.x(), r.y(), r.right(), r.bottom());
        int y = r.y() - scroll;
        for (Line line : lines) {
            g.m_280649_(this.f_96547_, line.text(),
                    r.x(), y, line.color(), false);
            y += 12;
        }
        g.m_280618_();
        scrollbar(g, scroll, lines.size() * 12, r.height());
        // The hint appears only when the content is taller than the body.
        centered(g, lines.size() * 12 > r.height()
                        ? "Scroll to read more" : "",
                layout.footer().y() + 3, 0xFFB8C0D0);
        super.m_88315_(g, mx, my, t);
    }
}
