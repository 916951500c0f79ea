// Stand-in for DragonMineZ: KeyBinds, the mod's key mappings.
package com.dragonminez.client.util;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public class KeyBinds {
    public static final KeyMapping KI_CHARGE = new KeyMapping("key.dragonminez.ki_charge",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C, "key.categories.dragonminez");
}
