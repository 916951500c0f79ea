/*
 * Read-only screen that shows a text report from the server inside a scrollable panel, with a Back
 * button that returns to the screen that opened it. The init override builds the layout, wraps the
 * report to the body width and adds the button. Rendering, wheel and key handling all read the
 * resulting layout and lines, so init must run first. The mouse wheel and four keys change a pixel
 * offset, which is always clamped between zero and maximumScroll.
 */
package com.alviren.kaipath;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class DivineDetailsScreen extends KaiMenuScreen {
    private final Screen parent;
    private final String report;
    /**
     * Empty until init wraps the report, so rendering and maximumScroll see zero lines before
     * then.
     */
    private List<FormattedCharSequence> lines = List.of();
    /**
     * Pixel offset into the wrapped text, not a line index.
     */
    private int scroll;

    public DivineDetailsScreen(Screen parent, String title, String report) {
        super(Component.m_237113_(title));
        this.parent = parent;
        this.report = report;
    }

    @Override protected void m_7856_() {
        layout = KaiMenuLayout.panel(f_96543_, f_96544_, 620, 440, 46, 34);
        // A blank report is replaced by a fixed message. Lines wrap 12 px narrower than the body
        // to leave a margin beside the 2 px text inset.
        lines = f_96547_.m_92923_(Component.m_237113_(report.isBlank() ? "No details available from the server." : report),
                layout.body().width() - 12);
        // Init runs again when the window is resized, and the new wrap may yield fewer lines, so
        // the old offset is clamped to the new maximum.
        scroll = Math.min(scroll, maximumScroll());
        KaiMenuLayout.Rect footer = layout.footer();
        button(new KaiMenuLayout.Rect(footer.x(), footer.y(), footer.width(), 20), "Back", this::m_7379_);
    }

    // Font line height (9) plus spacing.
    private int lineStep() { return 9 + 3; }
    /**
     * Example: 50 lines at 12 px give 600 px; with a 360 px body the maximum is 240. Text that
     * fits the body gives 0.
     */
    private int maximumScroll() { return Math.max(0, lines.size() * lineStep() - layout.body().height()); }
    private void scrollBy(int amount) { scroll = Math.max(0, Math.min(maximumScroll(), scroll + amount)); }

    @Override public boolean m_6050_(double x, double y, double delta) {
        if (!layout.body().contains(x, y)) return false;
        // A positive wheel delta scrolls up, so it is negated. One notch moves three lines, which
        // is 36 px.
        scrollBy((int) Math.round(-delta * lineStep() * 3));
        return true;
    }

    @Override public boolean m_7933_(int key, int scanCode, int modifiers) {
        switch (key) {
            // A page step is the body height minus one line, so one line stays visible across the
            // jump.
            case 266 -> scrollBy(-layout.body().height() + lineStep());
            case 267 -> scrollBy(layout.body().height() - lineStep());
            case 268 -> scroll = 0;
            case 269 -> scroll = maximumScroll();
            // Keys this screen does not handle go to the superclass, and only then can it return
            // false.
            default -> { return super.m_7933_(key, scanCode, modifiers); }
        }
        return true;
    }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        frame(graphics);
        centered(graphics, f_96539_.getString(), layout.frame().y() + 10, 0xFFFFA6C9);
        centered(graphics, "Scroll to read • Page Up / Page Down", layout.frame().y() + 26, 0xFFB8C0D0);
        KaiMenuLayout.Rect body = layout.body();
        graphics.m_280588_(body.x(), body.y(), body.right(), body.bottom());
        // Drawing starts at the first line that can be visible. With scroll 30, first = 30 / 12 =
        // 2, and that line is drawn at body.y + 24 - 30, six pixels above the body top.
        int first = scroll / lineStep();
        for (int i = first; i < lines.size(); i++) {
            int y = body.y() + i * lineStep() - scroll;
            // Lines are in order, so the first one starting at or below the body bottom ends the
            // loop.
            if (y >= body.bottom()) break;
            graphics.m_280649_(f_96547_, lines.get(i), body.x() + 2, y, 0xFFE6D7E8, false);
        }
        graphics.m_280618_();
        // The scrollbar gets the full content height and the visible height to size and place its
        // thumb.
        scrollbar(graphics, scroll, lines.size() * lineStep(), body.height());
        // The superclass is called after the text, so whatever it draws goes on top of it.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * This is also the Back button's callback, and it reopens the stored parent screen.
     */
    @Override public void m_7379_() { f_96541_.m_91152_(parent); }
}
