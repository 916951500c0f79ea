// Stand-in for Minecraft 1.20.1: Explosion, the blast handed to Block.onBlockExploded (the stand-in computes no blast).
package net.minecraft.world.level;

public class Explosion {
}
