// Stand-in for Minecraft 1.20.1: SoundType, with only the constants kaipath calls (the stand-in plays no sound).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType f_56743_ = new SoundType();
}
