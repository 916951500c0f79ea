// Stand-in for Minecraft 1.20.1: Blocks, with only the constants kaipath calls plus a plain solid block, the levels' floor.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block f_50016_ = new Block(BlockBehaviour.Properties.m_284310_().air());
    /** A plain full solid block (not named by kaipath): every level's floor, and something for a host to stand entities on. */
    public static final Block STONE = new Block(BlockBehaviour.Properties.m_284310_());

    private Blocks() {}
}
