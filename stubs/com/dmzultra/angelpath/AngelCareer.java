// Stand-in for DMZ Ultra: AngelCareer, an Angel's career rank (0..3) and office post.
package com.dmzultra.angelpath;

import com.dmzultra.UltraData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/** State: PlayerPersisted/dmzultra_angel_career {rank, post, postSince, reports, lastReport}. */
public final class AngelCareer {
    static final String TAG = "dmzultra_angel_career";

    private AngelCareer() {}

    public static void setRank(Player player, int rank) {
        CompoundTag career = UltraData.get(player, TAG);
        career.m_128405_("rank", Math.max(0, Math.min(3, rank)));
        if (!career.m_128441_("lastReport")) career.m_128356_("lastReport", System.currentTimeMillis());
        UltraData.put(player, TAG, career);
    }

    /** Posts the Angel to a universe's office from the given time. */
    public static void setPost(Player player, int universe, long since) {
        CompoundTag career = UltraData.get(player, TAG);
        career.m_128405_("post", universe);
        career.m_128356_("postSince", since);
        UltraData.put(player, TAG, career);
    }
}
