// Stand-in for Minecraft 1.20.1: FluidState. The stand-in world holds no fluids, so every position has the empty one.
package net.minecraft.world.level.material;

public class FluidState {
    public static final FluidState EMPTY = new FluidState();

    public boolean m_76178_() { return this == EMPTY; }
}
