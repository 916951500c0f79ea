// Stand-in for Minecraft 1.20.1: LevelReader (only the members kaipath calls).
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
    int m_141937_();

    int m_151558_();
}
