/*
 * Treats a player as owner only when the name from m_36316_().getName() exactly equals OWNER; a
 * null player is never the owner.
 */
package com.alviren.kaipath;

import net.minecraft.server.level.ServerPlayer;

/** Owner check by player name. */
public final class OwnerConfig {
    public static final String OWNER = "ExampleOwner";
    private OwnerConfig() {}

    public static boolean isOwner(ServerPlayer player) {
        return player != null && OWNER.equals(player.m_36316_().getName());
    }
}
