// Stand-in for DMZ Ultra: UltraButton, Ultra's themed button widget.
package com.dmzultra.client.ui;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class UltraButton extends Button {
    public UltraButton(int x, int y, int width, int height, Component label, UltraUi.Look look, Runnable action) {
        super(x, y, width, height, label, ignored -> action.run(), f_252438_);
        f_93623_ = look != UltraUi.Look.DISABLED;
    }
}
