/*
 * Hub screen; with no arguments it starts from GuiOpenPacket.emptyHub().
 */
package com.alviren.kaipath.ultra.consumers.legacymechanics;

public final class LmHubScreen extends LmDynamicScreen {

    public LmHubScreen() {
        super(GuiOpenPacket.emptyHub());
    }

    public LmHubScreen(GuiOpenPacket data) {
        super(data);
    }
}
