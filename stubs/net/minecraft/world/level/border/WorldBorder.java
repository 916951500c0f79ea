// Stand-in for Minecraft 1.20.1: WorldBorder, the default square border around 0,0 (only the members kaipath calls).
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private static final double HALF_SIZE = 59999968.0 / 2;

    public boolean m_61937_(BlockPos pos) {
        return pos.m_123341_() + 1 > -HALF_SIZE && pos.m_123341_() < HALF_SIZE
                && pos.m_123343_() + 1 > -HALF_SIZE && pos.m_123343_() < HALF_SIZE;
    }
}
