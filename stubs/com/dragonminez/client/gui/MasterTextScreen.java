// Stand-in for DragonMineZ: MasterTextScreen, a master's talk screen (drawing is a no-op here).
package com.dragonminez.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class MasterTextScreen extends Screen {
    private final String masterName;

    public MasterTextScreen(String masterName, Component text) {
        super(text);
        this.masterName = masterName;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
    }
}
