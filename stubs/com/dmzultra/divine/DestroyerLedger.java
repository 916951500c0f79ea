// Stand-in for DMZ Ultra: DestroyerLedger, the destruction decrees Destroyers announce against planets.
package com.dmzultra.divine;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class DestroyerLedger extends SavedData {
    /** state 0 = announced, 1 = standing; live is false once the decree ended (outcome says how). */
    public record Decree(long planet, int universe, String world, String by, long at, long until, int state,
                         boolean live, String outcome) {}

    private final List<Decree> decrees = new ArrayList<>();

    public static DestroyerLedger get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(DestroyerLedger::load, DestroyerLedger::new, "dmzultra_destroyer_ledger");
    }

    public List<Decree> decrees() { return List.copyOf(decrees); }

    public Decree liveDecree(long planet) {
        for (Decree d : decrees) if (d.live() && d.planet() == planet) return d;
        return null;
    }

    void replace(Decree old, Decree replacement) {
        int index = decrees.indexOf(old);
        if (index < 0) decrees.add(replacement); else decrees.set(index, replacement);
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        ListTag list = new ListTag();
        for (Decree d : decrees) {
            CompoundTag t = new CompoundTag();
            t.m_128356_("Planet", d.planet());
            t.m_128405_("Universe", d.universe());
            t.m_128359_("World", d.world());
            t.m_128359_("By", d.by());
            t.m_128356_("At", d.at());
            t.m_128356_("Until", d.until());
            t.m_128405_("State", d.state());
            t.m_128379_("Live", d.live());
            t.m_128359_("Outcome", d.outcome());
            list.add(t);
        }
        root.m_128365_("Decrees", list);
        return root;
    }

    public static DestroyerLedger load(CompoundTag root) {
        DestroyerLedger data = new DestroyerLedger();
        for (Tag entry : root.m_128437_("Decrees", 10)) {
            CompoundTag t = (CompoundTag) entry;
            data.decrees.add(new Decree(t.m_128454_("Planet"), t.m_128451_("Universe"), t.m_128461_("World"),
                    t.m_128461_("By"), t.m_128454_("At"), t.m_128454_("Until"), t.m_128451_("State"),
                    t.m_128471_("Live"), t.m_128461_("Outcome")));
        }
        return data;
    }
}
