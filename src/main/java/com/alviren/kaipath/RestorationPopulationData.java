/*
 * Server-wide saved record of which mob populates each planet id and which planets have been
 * released. get fetches or creates it under one storage key through the data storage of the level
 * from m_129783_. Each mutator calls m_77762_ so the change is marked for saving. m_7176_ writes
 * both collections as lists, and load rebuilds them.
 */
package com.alviren.kaipath;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class RestorationPopulationData extends SavedData {

    /**
     * The faction is derived from the hostile flag: hostile gives 2 and peaceful gives 1, so this
     * record never yields 0.
     */
    public record Population(String mob, boolean hostile) {
        public int faction() {
            return hostile ? 2 : 1;
        }
    }

    private final Map<Long, Population> populations = new HashMap<>();

    /**
     * Planets whose restoration population has been released. This class only adds entries and
     * never removes them.
     */
    private final Set<Long> released = new HashSet<>();

    public static RestorationPopulationData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                RestorationPopulationData::load,
                RestorationPopulationData::new,
                "kaipath_restoration_populations");
    }

    public Population population(long planet) {
        return populations.get(planet);
    }

    public void remove(long planet) {
        populations.remove(planet);
        m_77762_();
    }

    public void release(long planet) {
        released.add(planet);
        m_77762_();
    }

    public boolean released(long planet) {
        return released.contains(planet);
    }

    public void set(long planet, String mob, boolean hostile) {
        // Ids that fail to parse are rejected. load applies the same check, so every stored mob
        // string parses as a resource location.
        if (ResourceLocation.m_135820_(mob) == null) throw new IllegalArgumentException("Invalid mob ID");
        populations.put(planet, new Population(mob, hostile));
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        ListTag list = new ListTag();
        populations.forEach((id, p) -> {
            CompoundTag t = new CompoundTag();
            t.m_128356_("Planet", id);
            t.m_128359_("Mob", p.mob());
            t.m_128379_("Hostile", p.hostile());
            list.add(t);
        });
        root.m_128365_("Populations", list);
        ListTag releasedList = new ListTag();
        released.forEach(id -> releasedList.add(LongTag.m_128882_(id)));
        root.m_128365_("Released", releasedList);
        return root;
    }

    public static RestorationPopulationData load(CompoundTag root) {
        RestorationPopulationData data = new RestorationPopulationData();
        // The list is requested by compound type, which makes the cast below hold. A missing key
        // gives an empty list.
        for (Tag entry : root.m_128437_("Populations", Tag.TAG_COMPOUND)) {
            CompoundTag t = (CompoundTag) entry;
            // Entries without a long Planet, or with a Mob that does not parse, are dropped
            // silently. Hostile reads as false when it is absent.
            if (t.m_128425_("Planet", Tag.TAG_LONG)
                    && ResourceLocation.m_135820_(t.m_128461_("Mob")) != null) {
                data.populations.put(t.m_128454_("Planet"),
                        new Population(t.m_128461_("Mob"), t.m_128471_("Hostile")));
            }
        }
        for (Tag entry : root.m_128437_("Released", Tag.TAG_LONG))
            data.released.add(((LongTag) entry).m_7046_());
        return data;
    }
}
