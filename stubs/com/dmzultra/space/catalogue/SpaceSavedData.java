// Stand-in for DMZ Ultra: SpaceSavedData, the space catalogue (charted bodies, destroyed/restored flags, surfaces, missions).
package com.dmzultra.space.catalogue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** One catalogue per server, kept with the overworld whatever level it is asked from. */
public final class SpaceSavedData extends SavedData {
    public record Layout(int kind, int palette) {}

    public record Chart(long id, long seed, double x, double y, double z, int kind, int palette, int tier) {}

    private final Set<Long> destroyed = new HashSet<>();
    private final Set<Long> surfaces = new HashSet<>();
    private final Map<Long, Layout> layouts = new HashMap<>();
    private final Map<Long, Chart> charts = new HashMap<>();
    private final Map<Long, String> names = new HashMap<>();
    private final Map<Long, Integer> status = new HashMap<>();
    private final Map<Long, Integer> kills = new HashMap<>();
    private final Map<Long, String> owners = new HashMap<>();

    public static SpaceSavedData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(SpaceSavedData::load, SpaceSavedData::new, "dmzultra_space");
    }

    public boolean isPlanetDestroyed(long id) { return destroyed.contains(id); }

    public void markPlanetDestroyed(long id) {
        if (destroyed.add(id)) {
            surfaces.remove(id);
            m_77762_();
        }
    }

    /** Returns false when the body was not destroyed. */
    public boolean restorePlanet(long id) {
        boolean was = destroyed.remove(id);
        if (was) m_77762_();
        return was;
    }

    /** 0 while the planet's encounter is open; 1 once it was conquered or cleared. */
    public int getPlanetStatus(long id) { return status.getOrDefault(id, 0); }

    /** Closes the planet's encounter (status 1) in the name of its new owner. */
    public void conquer(long id, String owner) {
        status.put(id, 1);
        owners.put(id, owner);
        m_77762_();
    }

    public String getPlanetOwner(long id) { return owners.getOrDefault(id, ""); }

    public int getPlanetKills(long id) { return kills.getOrDefault(id, 0); }

    public void resetPlanetEncounter(long id) {
        kills.remove(id);
        status.remove(id);
        owners.remove(id);
        m_77762_();
    }

    public boolean isSurfaceGenerated(long id) { return surfaces.contains(id); }

    public void setSurfaceGenerated(long id, boolean generated) {
        if (generated ? surfaces.add(id) : surfaces.remove(id)) m_77762_();
    }

    public Layout bodyLayout(long id) { return layouts.get(id); }

    public void rememberBodyLayout(long id, int kind, int palette) {
        layouts.put(id, new Layout(kind, palette));
        m_77762_();
    }

    public String getPlanetName(long id) { return names.getOrDefault(id, ""); }

    public Chart chart(long id) { return charts.get(id); }

    public Iterable<Chart> charts() { return charts.values(); }

    /** Charts a body and gives it a catalogue name if it has none. */
    public void chart(long id, long seed, double x, double y, double z, int kind, int palette, int tier) {
        charts.put(id, new Chart(id, seed, x, y, z, kind, palette, tier));
        names.putIfAbsent(id, (kind == 4 ? "Star " : kind == 1 ? "Moon " : "World ") + (Math.floorMod(id, 9000L) + 1000));
        m_77762_();
    }

    public void name(long id, String name) { names.put(id, name); m_77762_(); }

    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        root.m_128365_("Destroyed", ids(destroyed));
        root.m_128365_("Surfaces", ids(surfaces));
        ListTag bodies = new ListTag();
        Set<Long> all = new HashSet<>(charts.keySet());
        all.addAll(layouts.keySet());
        all.addAll(names.keySet());
        all.addAll(status.keySet());
        all.addAll(kills.keySet());
        all.addAll(owners.keySet());
        for (long id : all) {
            CompoundTag t = new CompoundTag();
            t.m_128356_("Id", id);
            Chart c = charts.get(id);
            if (c != null) {
                t.m_128356_("Seed", c.seed());
                t.m_128347_("X", c.x());
                t.m_128347_("Y", c.y());
                t.m_128347_("Z", c.z());
                t.m_128405_("Kind", c.kind());
                t.m_128405_("Palette", c.palette());
                t.m_128405_("Tier", c.tier());
                t.m_128379_("Charted", true);
            }
            Layout l = layouts.get(id);
            if (l != null) {
                t.m_128405_("LayoutKind", l.kind());
                t.m_128405_("LayoutPalette", l.palette());
                t.m_128379_("HasLayout", true);
            }
            if (names.containsKey(id)) t.m_128359_("Name", names.get(id));
            t.m_128405_("Status", getPlanetStatus(id));
            t.m_128405_("Kills", getPlanetKills(id));
            t.m_128359_("Owner", getPlanetOwner(id));
            bodies.add(t);
        }
        root.m_128365_("Bodies", bodies);
        return root;
    }

    public static SpaceSavedData load(CompoundTag root) {
        SpaceSavedData data = new SpaceSavedData();
        read(root, "Destroyed", data.destroyed);
        read(root, "Surfaces", data.surfaces);
        for (Tag entry : root.m_128437_("Bodies", 10)) {
            CompoundTag t = (CompoundTag) entry;
            long id = t.m_128454_("Id");
            if (t.m_128471_("Charted"))
                data.charts.put(id, new Chart(id, t.m_128454_("Seed"), t.m_128459_("X"), t.m_128459_("Y"), t.m_128459_("Z"),
                        t.m_128451_("Kind"), t.m_128451_("Palette"), t.m_128451_("Tier")));
            if (t.m_128471_("HasLayout")) data.layouts.put(id, new Layout(t.m_128451_("LayoutKind"), t.m_128451_("LayoutPalette")));
            if (t.m_128441_("Name")) data.names.put(id, t.m_128461_("Name"));
            if (t.m_128451_("Status") != 0) data.status.put(id, t.m_128451_("Status"));
            if (t.m_128451_("Kills") != 0) data.kills.put(id, t.m_128451_("Kills"));
            if (!t.m_128461_("Owner").isEmpty()) data.owners.put(id, t.m_128461_("Owner"));
        }
        return data;
    }

    private static ListTag ids(Set<Long> ids) {
        ListTag list = new ListTag();
        for (long id : ids) list.add(LongTag.m_128882_(id));
        return list;
    }

    private static void read(CompoundTag root, String key, Set<Long> into) {
        for (Tag entry : root.m_128437_(key, 4)) into.add(((LongTag) entry).m_7046_());
    }
}
