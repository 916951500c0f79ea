// Stand-in for Minecraft 1.20.1: AbstractTexture (nothing is uploaded here).
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
    public void m_117960_(boolean blur, boolean mipmap) {
    }
}
