// Stand-in for DMZ Ultra: shared helper for the per-player "PlayerPersisted" tags the Ultra stand-ins keep.
package com.dmzultra;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public final class UltraData {
    private UltraData() {}

    /** The named compound under PlayerPersisted; a fresh tag when absent (write it back with put). */
    public static CompoundTag get(Entity player, String key) {
        return player.getPersistentData().m_128469_("PlayerPersisted").m_128469_(key);
    }

    public static void put(Entity player, String key, CompoundTag value) {
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        persisted.m_128365_(key, value);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
    }

    public static void remove(Entity player, String key) {
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        persisted.m_128473_(key);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
    }
}
