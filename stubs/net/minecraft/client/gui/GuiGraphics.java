// Stand-in for Minecraft 1.20.1: GuiGraphics; every piece of text drawn is recorded in `text`, all else draws nothing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** Text drawn so far, in drawing order; tooltip lines too. */
    public final List<String> text = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    private int record(Font font, String line, int x) {
        if (line != null && !line.isEmpty()) text.add(line);
        return x + font.m_92895_(line);
    }

    public int m_280056_(Font font, String line, int x, int y, int color, boolean shadow) {
        return record(font, line, x);
    }

    public int m_280488_(Font font, String line, int x, int y, int color) {
        return record(font, line, x);
    }

    public int m_280648_(Font font, FormattedCharSequence line, int x, int y, int color) {
        return record(font, line.text(), x);
    }

    public int m_280649_(Font font, FormattedCharSequence line, int x, int y, int color, boolean shadow) {
        return record(font, line.text(), x);
    }

    public void m_280137_(Font font, String line, int centerX, int y, int color) {
        record(font, line, centerX);
    }

    public void m_280653_(Font font, Component line, int centerX, int y, int color) {
        record(font, line == null ? null : line.getString(), centerX);
    }

    public void m_280364_(Font font, FormattedCharSequence line, int centerX, int y, int color) {
        record(font, line.text(), centerX);
    }

    public void m_280554_(Font font, FormattedText line, int x, int y, int width, int color) {
        for (FormattedCharSequence part : font.m_92923_(line, width)) record(font, part.text(), x);
    }

    public void m_280666_(Font font, List<? extends Component> lines, int x, int y) {
        for (Component line : lines) record(font, line.getString(), x);
    }

    public void m_280245_(Font font, List<? extends FormattedCharSequence> lines, int x, int y) {
        for (FormattedCharSequence line : lines) record(font, line.text(), x);
    }

    public PoseStack m_280168_() {
        return pose;
    }

    /**
     * Like the other empty methods below, this draws nothing, where Minecraft's GuiGraphics
     * renders.
     */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    public void m_280637_(int x, int y, int width, int height, int color) {
    }

    public void m_280588_(int x1, int y1, int x2, int y2) {
    }

    public void m_280618_() {
    }

    public void m_280262_() {
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    }

    public void m_280203_(ItemStack stack, int x, int y) {
    }
}
