/*
 * Supplies the Kai menu button. When UltraUiAccess is available it builds an Ultra widget;
 * otherwise it builds a Button subclass with its own drawing. That subclass renders through
 * UltraCreationGui when the dmzultra mod is loaded, and otherwise as layered coloured rectangles
 * with a centred label. On click it plays DMZ's menu sound.
 */
package com.alviren.kaipath;

import com.alviren.kaipath.ultra.UltraUiAccess;
import com.dragonminez.common.init.MainSounds;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;

public final class KaiButton extends Button {
    private static final ResourceLocation ULTRA_BUTTON = new ResourceLocation("kaipath", "textures/gui/ultra_creation/button.png");
    private static final int BG = 0xFF202C40;
    private static final int BG_HOVER = 0xFF2C3950;
    private static final int BG_DISABLED = 0xFF182131;
    private static final int BORDER = 0xFF617089;
    private static final int BORDER_HOVER = 0xFFFFB7D4;
    private static final int ACCENT = 0xFFFF9FC5;
    private static final int ACCENT_HOVER = 0xFFFFD2E4;

    private KaiButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress, f_252438_);
    }

    public static AbstractWidget create(Component message, Consumer<AbstractWidget> onPress, int x, int y, int width, int height) {
        if (UltraUiAccess.isAvailable()) {
            // The one-element array lets the click lambda reach a widget that is only assigned
            // after the lambda exists, so onPress receives the Ultra widget itself.
            AbstractWidget[] buttons = new AbstractWidget[1];
            buttons[0] = (AbstractWidget) UltraUiAccess.button(x, y, width, height, message.getString(), () -> onPress.accept(buttons[0]), UltraUiAccess.kaiTheme());
            return buttons[0];
        }
        // Here the Button passed back on press is forwarded to onPress.
        return new KaiButton(x, y, width, height, message, button -> onPress.accept(button));
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Hover styling only applies while f_93623_ is set, and f_93623_ being unset also selects
        // the dimmed colours below.
        boolean hover = m_198029_() && f_93623_;
        int x = m_252754_();
        int y = m_252907_();
        int w = m_5711_();
        int h = m_93694_();
        boolean ultra = ModList.get().isLoaded("dmzultra");
        // With dmzultra loaded, the Ultra background is drawn and the method returns early, so the
        // rectangle drawing below runs only without it.
        if (ultra) {
            UltraCreationGui.button(g, x, y, w, h, hover, f_93623_);
            g.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), x + w / 2, y + (h - 8) / 2, f_93623_ ? 0xFFFFE6F0 : 0xFFB6AAB3);
            return;
        }
        int bg = !f_93623_ ? BG_DISABLED : hover ? ultra ? 0xFF344A63 : BG_HOVER : ultra ? 0xFF1B3048 : BG;
        int border = ultra ? hover ? 0xFFFFCF77 : 0xFF6C92A8 : hover ? BORDER_HOVER : BORDER;
        int accent = ultra ? 0xFFFFC86A : hover ? ACCENT_HOVER : ACCENT;
        // Drawing order builds the look: the full rectangle in the border colour, the background
        // inset by one pixel, a three-pixel accent strip on the left, and a one-pixel hover line
        // just above the bottom edge.
        g.m_280509_(x, y, x + w, y + h, border);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, bg);
        g.m_280509_(x, y, x + 3, y + h, accent);
        if (hover) g.m_280509_(x + 3, y + h - 2, x + w - 1, y + h - 1, 0x66FFD2E4);
        int textColor = !f_93623_ ? 0xFF7E8796 : hover ? 0xFFFFFFFF : 0xFFE9EDF5;
        // Text is centred horizontally and offset by (h - 8) / 2 vertically, e.g. 6 pixels for a
        // height of 20.
        g.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), x + w / 2, y + (h - 8) / 2, textColor);
    }

    @Override
    public void m_7435_(SoundManager soundManager) {
        // Falls back to the default click sound if DMZ's menu sound cannot be played.
        try {
            soundManager.m_120367_(SimpleSoundInstance.m_119752_(MainSounds.PIP_MENU.get(), 1.0f));
        } catch (Throwable ignored) {
            super.m_7435_(soundManager);
        }
    }
}
