// Stand-in for Minecraft 1.20.1: Heightmap (only the members kaipath calls).
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        /** Highest block that stops movement (has a collision shape). */
        MOTION_BLOCKING_NO_LEAVES
    }
}
