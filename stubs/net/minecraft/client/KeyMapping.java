// Stand-in for Minecraft 1.20.1: KeyMapping, a named key binding the host can press.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final InputConstants.Type type;
    private final int key;
    private final String category;
    private boolean down;
    private int clicks;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.type = type;
        this.key = key;
        this.category = category;
    }

    /** Whether a key event with this key code (or scan code, for SCANCODE mappings) is this mapping's key. */
    public boolean m_90832_(int keyCode, int scanCode) {
        return type == InputConstants.Type.SCANCODE ? scanCode == key : keyCode == key;
    }

    public boolean m_90857_() {
        return down;
    }

    public String getName() {
        return name;
    }

    /** The key code (GLFW) this mapping is bound to; the host posts key events with it. */
    public int keyCode() {
        return key;
    }

    /** Host: the key goes down (one click); release() lets it up. */
    public void press() {
        down = true;
        clicks++;
    }

    public void release() {
        down = false;
    }
}
