// Stand-in for DMZ Ultra: UniverseBalance, the shared balance of each universe with its change log.
package com.dmzultra.divine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Balance runs from -100 to 100 (0 at start); every change is logged, oldest first. */
public final class UniverseBalance extends SavedData {
    public static final double MIN = -100.0, MAX = 100.0;

    public record Entry(long at, double delta, String reason, String who) {}

    private final Map<Integer, Double> values = new HashMap<>();
    private final Map<Integer, List<Entry>> logs = new HashMap<>();

    public static UniverseBalance get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(UniverseBalance::load, UniverseBalance::new, "dmzultra_universe_balance");
    }

    public Double value(int universe) { return values.getOrDefault(universe, 0.0); }

    /** Adds within the limits and returns the new value; the logged delta is what was applied. */
    public Double add(int universe, double amount, String reason, String who) {
        double before = value(universe);
        double after = Math.max(MIN, Math.min(MAX, before + amount));
        values.put(universe, after);
        logs.computeIfAbsent(universe, u -> new ArrayList<>()).add(new Entry(System.currentTimeMillis(), after - before, reason, who));
        m_77762_();
        return after;
    }

    public List<Entry> log(int universe) { return List.copyOf(logs.getOrDefault(universe, List.of())); }

    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        ListTag list = new ListTag();
        values.forEach((u, v) -> {
            CompoundTag t = new CompoundTag();
            t.m_128405_("Universe", u);
            t.m_128347_("Value", v);
            ListTag entries = new ListTag();
            for (Entry e : logs.getOrDefault(u, List.of())) {
                CompoundTag x = new CompoundTag();
                x.m_128356_("At", e.at());
                x.m_128347_("Delta", e.delta());
                x.m_128359_("Reason", e.reason());
                x.m_128359_("Who", e.who());
                entries.add(x);
            }
            t.m_128365_("Log", entries);
            list.add(t);
        });
        root.m_128365_("Universes", list);
        return root;
    }

    public static UniverseBalance load(CompoundTag root) {
        UniverseBalance data = new UniverseBalance();
        for (Tag entry : root.m_128437_("Universes", 10)) {
            CompoundTag t = (CompoundTag) entry;
            int u = t.m_128451_("Universe");
            data.values.put(u, t.m_128459_("Value"));
            List<Entry> log = new ArrayList<>();
            for (Tag e : t.m_128437_("Log", 10)) {
                CompoundTag x = (CompoundTag) e;
                log.add(new Entry(x.m_128454_("At"), x.m_128459_("Delta"), x.m_128461_("Reason"), x.m_128461_("Who")));
            }
            data.logs.put(u, log);
        }
        return data;
    }
}
