// Stand-in for Minecraft 1.20.1: OverlayTexture, with only the members kaipath calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int f_118083_ = 10 << 16;
}
