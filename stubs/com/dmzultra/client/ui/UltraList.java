// Stand-in for DMZ Ultra: UltraList, Ultra's scrolling row list.
package com.dmzultra.client.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class UltraList {
    public record Row(Component label, Component detail, int colour, boolean selected) {}

    private final int x, y, width, height, rowHeight;
    private final IntConsumer onSelect;
    private final List<Row> rows = new ArrayList<>();
    private int scroll;
    private int selected = -1;

    public UltraList(int x, int y, int width, int height, int rowHeight, IntConsumer onSelect) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.rowHeight = rowHeight;
        this.onSelect = onSelect;
    }

    public void setRows(List<Row> rows) {
        this.rows.clear();
        this.rows.addAll(rows);
        scroll = Math.min(scroll, maxScroll());
    }

    private int maxScroll() { return Math.max(0, rows.size() * rowHeight - height); }

    private boolean inside(double mx, double my) { return mx >= x && mx < x + width && my >= y && my < y + height; }

    /** Draws the visible rows' labels (and details) top to bottom. */
    public void render(GuiGraphics graphics, int mouseX, int mouseY) {
        var font = Minecraft.m_91087_().f_91062_;
        for (int i = 0; i < rows.size(); i++) {
            int top = y + i * rowHeight - scroll;
            if (top + rowHeight <= y || top >= y + height) continue;
            Row row = rows.get(i);
            if (i == selected || row.selected()) graphics.m_280509_(x, top, x + width, top + rowHeight, 0x40ffffff);
            graphics.m_280488_(font, row.label().getString(), x + 4, top + 4, row.colour());
            String detail = row.detail().getString();
            if (!detail.isEmpty()) graphics.m_280488_(font, detail, x + 4, top + 14, 0xffa0a0a0);
        }
    }

    public boolean click(double mouseX, double mouseY) {
        if (!inside(mouseX, mouseY)) return false;
        int index = (int) ((mouseY - y + scroll) / rowHeight);
        if (index < 0 || index >= rows.size()) return false;
        selected = index;
        onSelect.accept(index);
        return true;
    }

    public boolean scroll(double mouseX, double mouseY, double delta) {
        if (!inside(mouseX, mouseY)) return false;
        scroll = (int) Math.max(0, Math.min(maxScroll(), scroll - delta * rowHeight));
        return true;
    }
}
