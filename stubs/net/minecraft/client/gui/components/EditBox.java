// Stand-in for Minecraft 1.20.1: EditBox, a one-line text field with max length, filter, responder and cursor.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private int highlight;
    private Consumer<String> responder;
    private Predicate<String> filter = text -> true;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = highlight = value.length();
        changed();
    }

    public String m_94155_() {
        return value;
    }

    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            changed();
        }
        m_94196_(cursor);
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    /**
     * Does nothing here; in Minecraft the tick advances the frame counter that makes the cursor
     * blink.
     */
    public void m_94120_() {
    }

    public int m_94207_() {
        return cursor;
    }

    public void m_94196_(int position) {
        cursor = highlight = Math.max(0, Math.min(value.length(), position));
    }

    public void m_94192_(int position) {
        cursor = Math.max(0, Math.min(value.length(), position));
    }

    public void m_94208_(int position) {
        highlight = Math.max(0, Math.min(value.length(), position));
    }

    /** Replaces the selection (or inserts at the cursor), keeping the max length and the filter. */
    public void insertText(String text) {
        int start = Math.min(cursor, highlight), end = Math.max(cursor, highlight);
        int room = maxLength - value.length() + (end - start);
        String insert = text.length() > room ? text.substring(0, Math.max(0, room)) : text;
        String next = value.substring(0, start) + insert + value.substring(end);
        if (next.equals(value) || !filter.test(next)) return;
        value = next;
        cursor = highlight = start + insert.length();
        changed();
    }

    private void deleteChars(int count) {
        if (cursor != highlight) {
            insertText("");
            return;
        }
        int from = Math.max(0, Math.min(cursor, cursor + count)), to = Math.min(value.length(), Math.max(cursor, cursor + count));
        String next = value.substring(0, from) + value.substring(to);
        if (from == to || !filter.test(next)) return;
        value = next;
        cursor = highlight = from;
        changed();
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    private boolean canConsumeInput() {
        return f_93624_ && f_93623_ && m_93696_();
    }

    @Override
    public boolean m_5534_(char character, int modifiers) {
        if (!canConsumeInput() || character < ' ' || character == 127) return false;
        insertText(String.valueOf(character));
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        // Only Backspace, Delete, the arrows, Home, End and Ctrl+A are handled here; Minecraft
        // also handles copy, cut and paste and extends the selection while Shift is held.
        switch (key) {
            case 259 -> deleteChars(-1);
            case 261 -> deleteChars(1);
            case 263 -> m_94196_(cursor - 1);
            case 262 -> m_94196_(cursor + 1);
            case 268 -> m_94196_(0);
            case 269 -> m_94196_(value.length());
            case 65 -> { // Ctrl+A selects all
                if ((modifiers & 2) == 0) return false;
                m_94196_(value.length());
                m_94208_(0);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        // Puts the cursor at the end, wherever the click lands; Minecraft moves it to the
        // character under the mouse.
        m_94196_(value.length());
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        String shown = !value.isEmpty() || hint == null ? value : hint.getString();
        // Draws only the text; Minecraft also draws the border, background, cursor and selection.
        if (!shown.isEmpty()) graphics.m_280488_(font, shown, m_252754_() + 4, m_252907_() + (m_93694_() - 8) / 2, 0xE0E0E0);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        m_168802_(output);
    }
}
