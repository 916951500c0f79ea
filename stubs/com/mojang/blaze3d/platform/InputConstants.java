// Stand-in for Minecraft 1.20.1: InputConstants, with only the members kaipath calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type {
        KEYSYM, SCANCODE, MOUSE
    }
}
