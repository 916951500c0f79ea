// Stand-in for Noea Bosses: DeepSpaceSavedData, the deep-space bodies (name, place, kind) and which were destroyed, saved with the overworld.
package com.butterjaffa.noeabosses;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class DeepSpaceSavedData extends SavedData {
    private static final String NAME = "noeabosses_deep_space";

    /** bodyKind: 0 planet, 1 moon, 2 gas world, 3 ocean world, 4 star. */
    public record Planet(long id, String name, long seed, double x, double y, double z, int bodyKind, int palette,
            boolean destroyed) {
        Planet destroy() {
            return new Planet(id, name, seed, x, y, z, bodyKind, palette, true);
        }
    }

    private final Map<Long, Planet> planets = new LinkedHashMap<>();

    public static DeepSpaceSavedData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(DeepSpaceSavedData::load, DeepSpaceSavedData::new, NAME);
    }

    public Collection<Planet> planets() {
        return planets.values();
    }

    /** An unknown body has a blank name. */
    public String getPlanetName(long id) {
        Planet planet = planets.get(id);
        return planet == null ? "" : planet.name();
    }

    public boolean isPlanetDestroyed(long id) {
        Planet planet = planets.get(id);
        return planet != null && planet.destroyed();
    }

    public void markDestroyed(long id) {
        Planet planet = planets.get(id);
        if (planet != null && !planet.destroyed()) {
            planets.put(id, planet.destroy());
            m_77762_();
        }
    }

    public static DeepSpaceSavedData load(CompoundTag tag) {
        DeepSpaceSavedData data = new DeepSpaceSavedData();
        ListTag list = tag.m_128437_("Planets", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag p = list.m_128728_(i);
            data.planets.put(p.m_128454_("Id"), new Planet(p.m_128454_("Id"), p.m_128461_("Name"), p.m_128454_("Seed"),
                    p.m_128459_("X"), p.m_128459_("Y"), p.m_128459_("Z"), p.m_128451_("Kind"), p.m_128451_("Palette"),
                    p.m_128471_("Destroyed")));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Planet planet : planets.values()) {
            CompoundTag p = new CompoundTag();
            p.m_128356_("Id", planet.id());
            p.m_128359_("Name", planet.name());
            p.m_128356_("Seed", planet.seed());
            p.m_128347_("X", planet.x());
            p.m_128347_("Y", planet.y());
            p.m_128347_("Z", planet.z());
            p.m_128405_("Kind", planet.bodyKind());
            p.m_128405_("Palette", planet.palette());
            p.m_128379_("Destroyed", planet.destroyed());
            list.add(p);
        }
        tag.m_128365_("Planets", list);
        return tag;
    }
}
