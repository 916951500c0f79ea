/*
 * Resets a player's Destroyer path by reflection on DestroyerPath's INSTANCE. It tries reset, then
 * abandon, each taking a ServerPlayer, and returns after the first call that succeeds. If the
 * class, the field or both methods are missing, or the invoked method throws, it removes the
 * dmzultra_destroyer entry from the player's PlayerPersisted tag instead.
 */
package com.alviren.kaipath;

import java.lang.reflect.Method;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/** Reflective reset bridge for the optional DMZUltra Destroyer path. */
public final class DivinePathResetService {
    private DivinePathResetService() {}

    public static void resetDestroyer(ServerPlayer player) {
        try {
            Object destroyer = Class.forName("com.dmzultra.divine.path.DestroyerPath")
                    .getField("INSTANCE").get(null);
            for (String name : new String[] { "reset", "abandon" }) {
                try {
                    // getDeclaredMethod finds only methods declared on the runtime class itself,
                    // and setAccessible lets a non-public one be invoked.
                    Method method = destroyer.getClass().getDeclaredMethod(name, ServerPlayer.class);
                    method.setAccessible(true);
                    method.invoke(destroyer, player);
                    return;
                } catch (NoSuchMethodException ignored) {
                    // Try the next method name.
                }
            }
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // Fall through to clearing the persisted data directly.
        }
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        persisted.m_128473_("dmzultra_destroyer");
        // Storing the compound back keeps the removal even if the tag read above was not already
        // stored under PlayerPersisted.
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
    }
}
