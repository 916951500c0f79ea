/*
 * Keeps one bond score per universe for an Angel and Destroyer pair, capped at 100, and stores it
 * under "kaipath_angel_bonds". Points are added through award, which enforces a per-pair cooldown.
 * reconcile and remove drop bonds whose pair no longer fits. load and m_7176_ round-trip the map
 * through a "Bonds" list of compound rows.
 */
package com.alviren.kaipath;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class AngelBondData extends SavedData {
    public record Pair(int universe, UUID angel, UUID destroyer) {
        /**
         * A universe outside 1–12, a null id, or the same player in both roles throws here, and
         * load relies on that exception to skip bad rows.
         */
        public Pair { if (universe < 1 || universe > 12 || angel == null || destroyer == null || angel.equals(destroyer)) throw new IllegalArgumentException("Invalid Angel partnership"); }
    }
    private record Bond(Pair pair, int value, long lastGain) {}
    /**
     * Keyed by universe, so a new pair in a universe replaces the old bond rather than sitting
     * beside it.
     */
    private final Map<Integer, Bond> bonds = new LinkedHashMap<>();

    public static AngelBondData get(ServerLevel level) { return level.m_7654_().m_129783_().m_8895_().m_164861_(AngelBondData::load, AngelBondData::new, "kaipath_angel_bonds"); }
    /**
     * A stored bond that belongs to a different pair in the same universe reads as 0.
     */
    public int value(Pair pair) { Bond bond = pair == null ? null : bonds.get(pair.universe); return bond != null && bond.pair.equals(pair) ? bond.value : 0; }

    public boolean award(Pair pair, long gameTime, int gain, int cooldown) {
        if (pair == null || gain <= 0 || gameTime < 0L) return false;
        // A different pair in this universe starts from 0 and overwrites the old bond on success.
        Bond old = bonds.get(pair.universe); boolean same = old != null && old.pair.equals(pair);
        // A clock that went backwards does not block a gain; otherwise the cooldown applies
        int before = same ? old.value : 0; if (before >= 100 || same && gameTime >= old.lastGain && gameTime - old.lastGain < Math.max(1, cooldown)) return false;
        // The sum is taken in long and capped at 100. For example, 95 plus 10 stores 100. With
        // lastGain 1000 and cooldown 40, time 1039 is refused and 1040 passes; a cooldown of 0 or
        // less still means one gain per tick.
        int next = (int)Math.min(100L, (long)before + gain); bonds.put(pair.universe, new Bond(pair, next, gameTime)); m_77762_(); return true;
    }

    /**
     * appointed.get is null for a universe with no pair, so its bond is removed as well as one
     * held by a different pair.
     */
    public void reconcile(Map<Integer, Pair> appointed) { if (bonds.entrySet().removeIf(e -> !e.getValue().pair.equals(appointed.get(e.getKey())))) m_77762_(); }
    /**
     * Drops every bond in which the player holds either role.
     */
    public void remove(UUID player) { if (bonds.values().removeIf(b -> b.pair.angel.equals(player) || b.pair.destroyer.equals(player))) m_77762_(); }

    public static AngelBondData load(CompoundTag root) {
        AngelBondData data = new AngelBondData(); ListTag rows = root.m_128437_("Bonds", 10);
        // Rows missing either id are skipped, and invalid pairs are swallowed by the catch. Value
        // is clamped to 0–100 and LastGain to 0 or more, and a later row for the same universe
        // overwrites an earlier one.
        for (int i = 0; i < rows.size(); i++) { CompoundTag row = rows.m_128728_(i); if (!row.m_128403_("Angel") || !row.m_128403_("Destroyer")) continue; try {
            Pair pair = new Pair(row.m_128451_("Universe"), row.m_128342_("Angel"), row.m_128342_("Destroyer"));
            data.bonds.put(pair.universe, new Bond(pair, Math.max(0, Math.min(100, row.m_128451_("Value"))), Math.max(0L, row.m_128454_("LastGain"))));
        } catch (IllegalArgumentException ignored) {} }
        return data;
    }

    @Override public CompoundTag m_7176_(CompoundTag root) { ListTag rows = new ListTag(); for (Bond bond : bonds.values()) {
        CompoundTag row = new CompoundTag(); row.m_128405_("Universe", bond.pair.universe); row.m_128362_("Angel", bond.pair.angel); row.m_128362_("Destroyer", bond.pair.destroyer); row.m_128405_("Value", bond.value); row.m_128356_("LastGain", bond.lastGain); rows.add(row);
    } root.m_128365_("Bonds", rows); return root; }
}
