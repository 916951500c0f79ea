// Stand-in for DMZ Ultra: GodChamberWaves, the Angel training chamber a player can be inside.
package com.dmzultra.divine;

import com.dmzultra.UltraData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class GodChamberWaves {
    private GodChamberWaves() {}

    /** Ends the player's chamber run (the "chamber" flag of their Angel path). */
    public static void stop(ServerPlayer player, boolean announce) {
        CompoundTag path = UltraData.get(player, "dmzultra_angel_path");
        if (!path.m_128471_("chamber")) return;
        path.m_128473_("chamber");
        UltraData.put(player, "dmzultra_angel_path", path);
        if (announce) player.m_213846_(Component.m_237113_("The chamber falls silent."));
    }
}
