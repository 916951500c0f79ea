// Stand-in for DMZ Ultra: DestroyerProgress, a view of a player's Destroyer progress (Hakai aura).
package com.dmzultra.divine.path;

import com.dmzultra.UltraData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public final class DestroyerProgress {
    private final ServerPlayer player;

    private DestroyerProgress(ServerPlayer player) { this.player = player; }

    public static DestroyerProgress of(ServerPlayer player) { return new DestroyerProgress(player); }

    /** True while the player's Hakai aura is held (switched on). */
    public boolean holdsHakai() {
        return UltraData.get(player, DestroyerPath.TAG).m_128471_("Hakai");
    }

    public void setHakai(boolean held) {
        CompoundTag tag = UltraData.get(player, DestroyerPath.TAG);
        tag.m_128379_("Hakai", held);
        UltraData.put(player, DestroyerPath.TAG, tag);
    }
}
