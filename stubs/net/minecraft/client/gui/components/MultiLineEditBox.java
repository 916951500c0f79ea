// Stand-in for Minecraft 1.20.1: MultiLineEditBox, a text area with a character limit and a value listener.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class MultiLineEditBox extends AbstractWidget {
    private final Font font;
    private final Component placeholder;
    private String value = "";
    private int limit = Integer.MAX_VALUE;
    private Consumer<String> listener = text -> { };
    private boolean allSelected;

    public MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        this.placeholder = placeholder;
    }

    public void m_239313_(int limit) {
        this.limit = limit;
        if (value.length() > limit) setText(value.substring(0, limit));
    }

    public void m_240159_(String text) {
        setText(text.length() > limit ? text.substring(0, limit) : text);
    }

    public String m_239249_() {
        return value;
    }

    public void m_239273_(Consumer<String> listener) {
        this.listener = listener;
    }

    /**
     * Does nothing here; in Minecraft the tick advances the frame counter for the blinking cursor.
     */
    public void m_239213_() {
    }

    /** Appends text at the end, as typing with the cursor at the end does, or replaces all of it when selected. */
    public void insertText(String text) {
        String kept = allSelected ? "" : value;
        allSelected = false;
        int room = limit - kept.length();
        if (room > 0) setText(kept + (text.length() > room ? text.substring(0, room) : text));
    }

    private void setText(String text) {
        value = text;
        listener.accept(value);
    }

    @Override
    public boolean m_5534_(char character, int modifiers) {
        if (!f_93624_ || !f_93623_ || !m_93696_() || character < ' ' || character == 127) return false;
        insertText(String.valueOf(character));
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        // Only Enter, Backspace and Ctrl+A are handled here; Minecraft also moves the cursor with
        // the arrow keys and supports copy, cut and paste.
        if (!f_93624_ || !f_93623_ || !m_93696_()) return false;
        if (key == 257 || key == 335) {
            insertText("\n");
            return true;
        }
        if (key == 259 && !value.isEmpty()) {
            setText(allSelected ? "" : value.substring(0, value.length() - 1));
            allSelected = false;
            return true;
        }
        if (key == 65 && (modifiers & 2) != 0) { // Ctrl+A selects all
            allSelected = true;
            return true;
        }
        return false;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (value.isEmpty()) {
            graphics.m_280554_(font, placeholder, m_252754_() + 4, m_252907_() + 4, m_5711_() - 8, 0xCCCCCC);
        } else {
            graphics.m_280554_(font, Component.m_237113_(value), m_252754_() + 4, m_252907_() + 4, m_5711_() - 8, 0xE0E0E0);
        }
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        m_168802_(output);
    }
}
