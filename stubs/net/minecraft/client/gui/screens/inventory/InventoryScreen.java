// Stand-in for Minecraft 1.20.1: InventoryScreen, only its static entity preview drawing (draws nothing here).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Quaternionf;

public class InventoryScreen {
    public static void m_274545_(GuiGraphics graphics, int x, int y, int size, float mouseX, float mouseY, LivingEntity entity) {
    }

    public static void m_280432_(GuiGraphics graphics, int x, int y, int size, Quaternionf pose, Quaternionf cameraOrientation, LivingEntity entity) {
    }
}
