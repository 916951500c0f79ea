// Stand-in for DMZ Ultra: MultiverseService, which universe (1..12) a player is currently in.
package com.dmzultra.multiverse;

import com.dmzultra.UltraData;
import com.dmzultra.space.cross.DeepSpaceTravel;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * A player who travelled to a universe (travel) stays there; otherwise deep space is divided into
 * universes by position (Multiverse.universeAt) and every other place belongs to Universe 7.
 */
public final class MultiverseService {
    private MultiverseService() {}

    public static int here(ServerPlayer player) {
        int chosen = UltraData.get(player, "dmzultra_multiverse").m_128451_("Universe");
        if (chosen >= 1 && chosen <= 12) return chosen;
        if (player.m_284548_().m_46472_().equals(DeepSpaceTravel.SPACE))
            return Multiverse.at(player.m_20185_(), player.m_20189_());
        return Multiverse.HOME;
    }

    /** Moves the player into a universe (0 returns to position-based lookup). */
    public static void travel(ServerPlayer player, int universe) {
        CompoundTag tag = UltraData.get(player, "dmzultra_multiverse");
        tag.m_128405_("Universe", universe);
        UltraData.put(player, "dmzultra_multiverse", tag);
    }
}
