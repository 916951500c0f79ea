// Stand-in for Minecraft 1.20.1: ChunkPos (only the members kaipath and the stand-ins call).
package net.minecraft.world.level;

public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public long m_45588_() { return m_45589_(x, z); }

    /** Packs chunk x into the low 32 bits and chunk z into the high 32 bits. */
    public static long m_45589_(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }

    @Override
    public boolean equals(Object o) { return o instanceof ChunkPos c && c.x == x && c.z == z; }

    @Override
    public int hashCode() { return Long.hashCode(m_45588_()); }

    @Override
    public String toString() { return "[" + x + ", " + z + "]"; }
}
