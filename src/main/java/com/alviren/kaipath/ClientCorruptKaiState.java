package com.alviren.kaipath;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Client copy of which players are Corrupt Kai, as CorruptKaiService syncs it to everyone. */
public final class ClientCorruptKaiState {
    private static final Set<UUID> ACTIVE = ConcurrentHashMap.newKeySet();

    private ClientCorruptKaiState() {
    }

    public static boolean active(UUID player) {
        return ACTIVE.contains(player);
    }

    public static void set(UUID player, boolean active) {
        if (active) ACTIVE.add(player);
        else ACTIVE.remove(player);
    }

    public static void clear() {
        ACTIVE.clear();
    }
}
