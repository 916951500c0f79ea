// Stand-in for Minecraft 1.20.1: MobCategory (only the constants kaipath and the stand-ins use).
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, MISC
}
