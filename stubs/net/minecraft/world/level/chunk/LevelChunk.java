// Stand-in for Minecraft 1.20.1: LevelChunk, a 16x16 column view over its level's blocks (only the members kaipath calls).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public ChunkPos m_7697_() { return pos; }

    /** Y of the highest motion-blocking block in the column (chunk-local x and z), or min build height - 1. */
    public int m_5885_(Heightmap.Types type, int x, int z) {
        return level.topMotionBlockingY(pos.x * 16 + (x & 15), pos.z * 16 + (z & 15));
    }
}
