// Stand-in for DMZ Ultra: PlanetRegionData, where each body's surface lies in the shared planet-surface dimension.
package com.dmzultra.space.surface;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Regions are squares of width blocks centred on (x, z), laid side by side along x, 4096 blocks apart. */
public final class PlanetRegionData extends SavedData {
    public static final int SPACING = 4096;

    public record Region(long id, long seed, int x, int z, int width, boolean moon, int palette) {
        public boolean contains(double px, double pz) {
            return Math.abs(px - x) <= width / 2.0 && Math.abs(pz - z) <= width / 2.0;
        }
    }

    private final Map<Long, Region> regions = new LinkedHashMap<>();

    public static PlanetRegionData get(ServerLevel level) {
        return level.m_8895_().m_164861_(PlanetRegionData::load, PlanetRegionData::new, "dmzultra_planet_regions");
    }

    public Region get(long id) { return regions.get(id); }

    public Region at(BlockPos pos) {
        for (Region region : regions.values())
            if (region.contains(pos.m_123341_() + 0.5, pos.m_123343_() + 0.5)) return region;
        return null;
    }

    /** Whether the chunk (a packed chunk position) lies inside a surface region. */
    public boolean built(long chunk) {
        int cx = (int) chunk, cz = (int) (chunk >>> 32);
        for (Region region : regions.values())
            if (region.contains(cx * 16 + 8, cz * 16 + 8)) return true;
        return false;
    }

    /** The body's region, allocated at the next free slot if it has none. */
    public Region allocate(long id, long seed, int width, boolean moon, int palette) {
        Region existing = regions.get(id);
        if (existing != null) return existing;
        Region region = new Region(id, seed, SPACING * (regions.size() + 1), 0, width, moon, palette);
        regions.put(id, region);
        m_77762_();
        return region;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        ListTag list = new ListTag();
        for (Region r : regions.values()) {
            CompoundTag t = new CompoundTag();
            t.m_128356_("Id", r.id());
            t.m_128356_("Seed", r.seed());
            t.m_128405_("X", r.x());
            t.m_128405_("Z", r.z());
            t.m_128405_("Width", r.width());
            t.m_128379_("Moon", r.moon());
            t.m_128405_("Palette", r.palette());
            list.add(t);
        }
        root.m_128365_("Regions", list);
        return root;
    }

    public static PlanetRegionData load(CompoundTag root) {
        PlanetRegionData data = new PlanetRegionData();
        for (Tag entry : root.m_128437_("Regions", 10)) {
            CompoundTag t = (CompoundTag) entry;
            data.regions.put(t.m_128454_("Id"), new Region(t.m_128454_("Id"), t.m_128454_("Seed"), t.m_128451_("X"),
                    t.m_128451_("Z"), t.m_128451_("Width"), t.m_128471_("Moon"), t.m_128451_("Palette")));
        }
        return data;
    }
}
