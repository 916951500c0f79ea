// Stand-in for Minecraft 1.20.1: Abilities, a player's game-mode abilities (only the members kaipath calls).
package net.minecraft.world.entity.player;

public class Abilities {
    /** Instant building: set in creative mode. */
    public boolean f_35937_;
}
