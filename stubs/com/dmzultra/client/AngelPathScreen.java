// Stand-in for DMZ Ultra: AngelPathScreen, Ultra's Angel path screen (kaipath adds its Resign button).
package com.dmzultra.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class AngelPathScreen extends Screen {
    public AngelPathScreen() { super(Component.m_237113_("Angel Path")); }
}
