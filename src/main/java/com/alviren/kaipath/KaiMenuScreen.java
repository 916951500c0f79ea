/*
 * Supplies the shared drawing and widget helpers that concrete Kai Path screens build on. A
 * subclass must assign layout before calling frame, centered or scrollbar, since all three read
 * its rectangles. number lays out one numeric row through KaiMenuLayout.numberRow and wires its
 * minus, plus and Set buttons to the caller's save callback. The drafts map keeps half-typed text
 * per key, so rebuilding a row does not lose what was typed.
 */
package com.alviren.kaipath;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Common chrome and numeric controls for the focused Kai Path management screens. */
@OnlyIn(Dist.CLIENT)
public abstract class KaiMenuScreen extends Screen {
    protected KaiMenuLayout.Panel layout;
    /**
     * Keyed by the caller's row key; an entry lasts from the first edit until a button on that row
     * commits a value.
     */
    private final Map<String, String> drafts = new HashMap<>();

    protected KaiMenuScreen(Component title) {
        super(title);
    }

    protected void frame(GuiGraphics graphics) {
        m_280273_(graphics);
        KaiMenuLayout.Rect r = layout.frame();
        // Without the themed panel, a near-opaque dark fill is drawn with a 3-pixel pink strip
        // across the top edge.
        if (UltraCreationGui.enabled()) UltraCreationGui.panel(graphics, r.x(), r.y(), r.width(), r.height());
        else {
            graphics.m_280509_(r.x(), r.y(), r.right(), r.bottom(), 0xF20F1726);
            graphics.m_280509_(r.x(), r.y(), r.right(), r.y() + 3, 0xFFFFA6C9);
        }
    }

    protected AbstractWidget button(KaiMenuLayout.Rect rect, String text, Runnable action) {
        return this.m_142416_(KaiButton.create(Component.m_237113_(text), b -> action.run(),
                rect.x(), rect.y(), rect.width(), rect.height()));
    }

    protected void number(KaiMenuLayout.Rect rect, String key, String label, String help,
            int value, int step, int minimum, int maximum, IntConsumer save) {
        KaiMenuLayout.NumberRow r = KaiMenuLayout.numberRow(rect);
        // The label is a button with an empty action only so it can carry a tooltip of the label
        // plus its help text.
        button(r.label(), label, () -> {}).m_257544_(Tooltip.m_257550_(Component.m_237113_(label + ": " + help)));
        button(r.minus(), "-", () -> {
            drafts.remove(key);
            // Widening to long keeps value - step from wrapping: value -2147483640 with step 10
            // gives -2147483650, which the int minimum lifts back into range before the cast.
            save.accept((int) Math.max(minimum, (long) value - step));
        });
        EditBox input = new EditBox(this.f_96547_, r.input().x(), r.input().y(), r.input().width(),
                r.input().height(), Component.m_237113_(label));
        input.m_94199_(11);
        // Only an optional leading minus and digits are accepted, so text such as "-" or "" can
        // still exist and is dealt with when Set parses it.
        input.m_94153_(text -> text.isEmpty() || text.matches("-?\\d*"));
        // A pending draft wins over value, so typed text survives the screen rebuilding this row.
        input.m_94144_(drafts.getOrDefault(key, Integer.toString(value)));
        input.m_94151_(text -> drafts.put(key, text));
        input.m_257544_(Tooltip.m_257550_(Component.m_237113_(help)));
        this.m_142416_(input);
        button(r.plus(), "+", () -> {
            drafts.remove(key);
            save.accept((int) Math.min(maximum, (long) value + step));
        });
        button(r.apply(), "Set", () -> {
            try {
                // Empty text, a lone "-" or a number beyond int range throws here; otherwise the
                // value is clamped, e.g. 500 with maximum 100 saves 100.
                int parsed = Integer.parseInt(input.m_94155_());
                drafts.remove(key);
                save.accept(Math.max(minimum, Math.min(maximum, parsed)));
            } catch (NumberFormatException exception) {
                // On a parse failure nothing is saved and the box shows the current value again.
                input.m_94144_(Integer.toString(value));
            }
        }).m_257544_(Tooltip.m_257550_(Component.m_237113_(
                "Enter an exact value from " + minimum + " to " + maximum + ".")));
    }

    protected void centered(GuiGraphics g, String text, int y, int color) {
        KaiMenuLayout.Rect r = layout.frame();
        // Text is cut to fit within 12 pixels of each side of the frame, with the width kept at
        // least 1.
        String shown = this.f_96547_.m_92834_(text, Math.max(1, r.width() - 24));
        g.m_280137_(this.f_96547_, shown, r.x() + r.width() / 2, y, color);
    }

    protected void scrollbar(GuiGraphics g, int scroll, int content, int view) {
        // Nothing is drawn when everything fits or the view has no height; this also keeps content
        // - view positive below.
        if (content <= view || view <= 0) return;
        KaiMenuLayout.Rect r = layout.body();
        int x = r.right() + 3;
        g.m_280509_(x, r.y(), x + 2, r.bottom(), 0xFF39445A);
        // The thumb is the view's share of the track, at least 8 pixels: view 200 with content 800
        // gives 50; long keeps view * view from overflowing.
        int thumb = Math.max(8, (int) ((long) view * view / content));
        // The thumb travels view - thumb pixels as scroll goes from 0 to content - view; with the
        // numbers above, scroll 300 puts it 75 pixels down.
        int top = r.y() + (view - thumb) * scroll / Math.max(1, content - view);
        g.m_280509_(x, top, x + 2, top + thumb, 0xFFFFA6C9);
    }

    @Override public boolean m_7043_() { return false; }
}
