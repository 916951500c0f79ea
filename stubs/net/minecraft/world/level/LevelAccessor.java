// Stand-in for Minecraft 1.20.1: LevelAccessor, read and write access to a level (only the members kaipath calls).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    /** Flags: 1 notify neighbours, 2 send to clients (and update neighbour shapes), 16 skip shape updates, 32 no drops. */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);
}
