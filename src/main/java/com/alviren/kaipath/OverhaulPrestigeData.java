/*
 * Keeps one stored non-negative count per player UUID under the "kaipath_overhaul_prestige" key,
 * and reports when a newly observed count rises above the stored one. get loads or creates the
 * shared instance, observe updates it, and load and m_7176_ convert it to and from a "Players"
 * list.
 */
package com.alviren.kaipath;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class OverhaulPrestigeData extends SavedData {
    private final Map<UUID, Integer> counts = new HashMap<>();

    public static OverhaulPrestigeData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(
                OverhaulPrestigeData::load, OverhaulPrestigeData::new, "kaipath_overhaul_prestige");
    }

    /**
     * Returns true only when a count was already stored and the new one is larger: stored 2, then
     * 3, gives true, while a first 3 gives false; negative counts change nothing.
     */
    boolean observe(UUID player, int count) {
        if (count < 0) {
            return false;
        }
        Integer previous = counts.put(player, count);
        // Calls m_77762_ only for a new or changed value, so repeating the same count does not
        // flag the data.
        if (previous == null || previous != count) {
            m_77762_();
        }
        return previous != null && count > previous;
    }

    static OverhaulPrestigeData load(CompoundTag root) {
        OverhaulPrestigeData data = new OverhaulPrestigeData();
        ListTag entries = root.m_128437_("Players", 10);
        for (int index = 0; index < entries.size(); index++) {
            CompoundTag entry = entries.m_128728_(index);
            // Skips entries without a player, without an int count (type 3) or with a negative
            // count, which keeps the same non-negative rule as observe.
            if (entry.m_128403_("Player") && entry.m_128425_("Count", 3) && entry.m_128451_("Count") >= 0) {
                data.counts.put(entry.m_128342_("Player"), entry.m_128451_("Count"));
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        ListTag entries = new ListTag();
        counts.forEach((player, count) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Player", player);
            entry.m_128405_("Count", count);
            entries.add(entry);
        });
        root.m_128365_("Players", entries);
        return root;
    }
}
