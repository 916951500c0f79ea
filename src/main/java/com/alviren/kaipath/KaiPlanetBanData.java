/*
 * Persistent per-server record of players who destroyed a planet, keyed by UUID. It is stored in
 * the overworld's data storage, so every dimension shares one copy. `record` bans a player and
 * remembers the planet id. `clearForNewLife` lifts the ban. Both mark the data dirty so the change
 * is written on the next save.
 */
package com.alviren.kaipath;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class KaiPlanetBanData extends SavedData {
    /**
     * Both transitions set `legacyChecked`. The planet set keeps insertion order and ignores
     * duplicate ids.
     */
    static final class Entry {
        boolean banned;
        boolean legacyChecked;
        final Set<Long> planets = new LinkedHashSet<>();
        void record(long planet) {
            banned = true;
            legacyChecked = true;
            planets.add(planet);
        }
        void resetLife() {
            banned = false;
            legacyChecked = true;
            planets.clear();
        }
    }

    private final Map<UUID, Entry> players = new HashMap<>();

    public static KaiPlanetBanData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(KaiPlanetBanData::load, KaiPlanetBanData::new,
                        "kaipath_planet_destruction_bans");
    }

    /**
     * Looking up an unknown player creates an empty entry without marking the data dirty. Such an
     * entry is still written with the rest on the next save.
     */
    Entry entry(UUID player) {
        return players.computeIfAbsent(player, ignored -> new Entry());
    }

    public boolean banned(UUID player) {
        return entry(player).banned;
    }

    public void record(UUID player, long planet) {
        entry(player).record(planet);
        m_77762_();
    }

    public void clearForNewLife(UUID player) {
        entry(player).resetLife();
        m_77762_();
    }

    public static KaiPlanetBanData load(CompoundTag tag) {
        KaiPlanetBanData data = new KaiPlanetBanData();
        ListTag entries = tag.m_128437_("Players", 10);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag saved = entries.m_128728_(i);
            // Saved entries without a player UUID are skipped.
            if (!saved.m_128403_("Player")) continue;
            Entry entry = data.entry(saved.m_128342_("Player"));
            entry.banned = saved.m_128471_("Banned");
            entry.legacyChecked = saved.m_128471_("LegacyChecked");
            for (long planet : saved.m_128467_("Planets")) entry.planets.add(planet);
            // A non-empty planet list forces the ban on, even if the stored Banned flag is false.
            if (!entry.planets.isEmpty()) entry.banned = true;
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag entries = new ListTag();
        players.forEach((player, entry) -> {
            CompoundTag saved = new CompoundTag();
            saved.m_128362_("Player", player);
            saved.m_128379_("Banned", entry.banned);
            saved.m_128379_("LegacyChecked", entry.legacyChecked);
            saved.m_128388_("Planets", entry.planets.stream()
                    .mapToLong(Long::longValue).toArray());
            entries.add(saved);
        });
        tag.m_128365_("Players", entries);
        return tag;
    }
}
