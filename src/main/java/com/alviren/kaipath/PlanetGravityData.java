/*
 * Keeps world-saved data under the name kaipath_planet_gravity: a gravity override per planet id,
 * and per player UUID the time their cooldown ends. Changes go through set, reset and cooldown,
 * and each calls m_77762_() after a change; gravity and remaining read the maps. Saving writes two
 * lists of compound tags, and load rebuilds both maps, dropping any entry that fails its check.
 */
package com.alviren.kaipath;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** World-saved planetary gravity overrides and per-player cooldowns. */
public final class PlanetGravityData extends SavedData {
    private final Map<Long, Double> gravity = new HashMap<>();
    private final Map<UUID, Long> cooldowns = new HashMap<>();

    public static PlanetGravityData get(MinecraftServer server) {
        // Always read from the storage of server.m_129783_(), whichever world asks for it.
        return server.m_129783_().m_8895_().m_164861_(PlanetGravityData::load, PlanetGravityData::new, "kaipath_planet_gravity");
    }

    /**
     * Null means the planet has no override.
     */
    public Double gravity(long planet) { return gravity.get(planet); }
    /**
     * Accepts finite values from 0.01 to 1000 inclusive, the same range as the config bounds.
     */
    public static boolean valid(double value) { return Double.isFinite(value) && value >= 0.01D && value <= 1000.0D; }
    public void set(long planet, double value) {
        if (!valid(value)) throw new IllegalArgumentException("Invalid planetary gravity");
        gravity.put(planet, value); m_77762_();
    }
    /**
     * m_77762_() is skipped when no override existed.
     */
    public void reset(long planet) { if (gravity.remove(planet) != null) m_77762_(); }
    /**
     * Time left is the stored end minus now, never negative, and an unknown player has 0 left; an
     * end of 1200 with now at 900 gives 300.
     */
    public long remaining(UUID player, long now) { return Math.max(0L, cooldowns.getOrDefault(player, 0L) - now); }
    public void cooldown(UUID player, long until) { cooldowns.put(player, until); m_77762_(); }

    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        ListTag planets = new ListTag();
        gravity.forEach((id, value) -> { CompoundTag t = new CompoundTag(); t.m_128356_("Planet", id); t.m_128347_("Gravity", value); planets.add(t); });
        root.m_128365_("Planets", planets);
        ListTag times = new ListTag();
        cooldowns.forEach((id, until) -> { CompoundTag t = new CompoundTag(); t.m_128362_("Player", id); t.m_128356_("Until", until); times.add(t); });
        root.m_128365_("Cooldowns", times);
        return root;
    }

    public static PlanetGravityData load(CompoundTag root) {
        PlanetGravityData data = new PlanetGravityData();
        for (Tag entry : root.m_128437_("Planets", 10)) {
            CompoundTag t = (CompoundTag) entry;
            double value = t.m_128459_("Gravity");
            // Entries without a Planet tag of type 4, or with a gravity that fails valid, are
            // dropped.
            if (t.m_128425_("Planet", 4) && valid(value)) data.gravity.put(t.m_128454_("Planet"), value);
        }
        for (Tag entry : root.m_128437_("Cooldowns", 10)) {
            CompoundTag t = (CompoundTag) entry;
            // Cooldown entries need a Player UUID and a non-negative Until value; any other entry
            // is dropped.
            if (t.m_128403_("Player") && t.m_128454_("Until") >= 0L) data.cooldowns.put(t.m_128342_("Player"), t.m_128454_("Until"));
        }
        return data;
    }
}
