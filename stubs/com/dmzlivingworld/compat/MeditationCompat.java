// Stand-in for DMZ Living World: MeditationCompat, the meditation API other mods query.
package com.dmzlivingworld.compat;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/** Which players meditate right now; a player starts and stops meditating with setMeditating. */
public final class MeditationCompat {
    private static final Set<UUID> MEDITATING = ConcurrentHashMap.newKeySet();
    private static volatile boolean available = true;

    private MeditationCompat() {}

    public static boolean isAvailable() { return available; }

    public static boolean isPlayerMeditating(ServerPlayer player) {
        return available && player != null && player.m_6084_() && MEDITATING.contains(player.m_20148_());
    }

    public static void setMeditating(ServerPlayer player, boolean meditating) {
        if (meditating) MEDITATING.add(player.m_20148_());
        else MEDITATING.remove(player.m_20148_());
    }
}
