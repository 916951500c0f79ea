// Stand-in for Minecraft 1.20.1: EntityDataSerializers, with only the members kaipath calls.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
    /** Integers. */
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>(Integer.class);
}
