// Stand-in for Minecraft 1.20.1: KeyboardHandler, reduced to the clipboard it reads and writes.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public String m_90876_() {
        return clipboard;
    }

    public void m_90911_(String text) {
        clipboard = text;
    }
}
