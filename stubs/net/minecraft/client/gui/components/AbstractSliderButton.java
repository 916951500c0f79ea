// Stand-in for Minecraft 1.20.1: AbstractSliderButton, a 0..1 slider that applies and relabels itself on change.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Slider stub holding a 0..1 value that is set by a click, a left-button drag or the arrow keys,
 * and that applies and relabels itself.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    protected abstract void m_5695_();

    protected abstract void m_5697_();

    /** Moves the slider to value (clamped to 0..1); applies and relabels it when it changed. */
    public void setSliderValue(double value) {
        double old = f_93577_;
        f_93577_ = Math.max(0.0, Math.min(1.0, value));
        if (old != f_93577_) m_5697_();
        m_5695_();
    }

    private void setFromMouse(double mouseX) {
        setSliderValue((mouseX - (m_252754_() + 4)) / (m_5711_() - 8));
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        setFromMouse(mouseX);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!f_93623_ || !f_93624_ || button != 0) return false;
        setFromMouse(mouseX);
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (!m_93696_() || (key != 263 && key != 262)) return false;
        setSliderValue(f_93577_ + (key == 263 ? -1.0 : 1.0) / (m_5711_() - 8));
        return true;
    }

    /**
     * Only the centred label is recorded; Minecraft's slider also draws its track and handle.
     */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), m_252754_() + m_5711_() / 2,
                m_252907_() + (m_93694_() - 8) / 2, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        m_168802_(output);
    }
}
