// Stand-in for DMZ Ultra: AngelAttire, the Angel robes worn while on the path.
package com.dmzultra.angelpath;

import com.dmzultra.UltraData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public final class AngelAttire {
    private AngelAttire() {}

    /** Robes are worn from stage 1 or any career rank; writes PlayerPersisted/dmzultra_angel_attire {worn}. */
    public static void sync(ServerPlayer player) {
        boolean worn = UltraData.get(player, AngelPath.TAG).m_128451_("stage") > 0
                || UltraData.get(player, AngelCareer.TAG).m_128451_("rank") > 0;
        CompoundTag attire = UltraData.get(player, "dmzultra_angel_attire");
        attire.m_128379_("worn", worn);
        UltraData.put(player, "dmzultra_angel_attire", attire);
    }
}
