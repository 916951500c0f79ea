// Stand-in for Minecraft 1.20.1: Window, reduced to the GUI-scaled size the host chooses.
package com.mojang.blaze3d.platform;

public class Window {
    public int guiWidth = 960;
    public int guiHeight = 540;

    public int m_85445_() {
        return guiWidth;
    }

    public int m_85446_() {
        return guiHeight;
    }
}
