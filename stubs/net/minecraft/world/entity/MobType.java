// Stand-in for Minecraft 1.20.1: MobType (only the constants kaipath calls).
package net.minecraft.world.entity;

public class MobType {
    /** Undefined: no undead, arthropod or water bonus damage applies. */
    public static final MobType f_21640_ = new MobType();
}
