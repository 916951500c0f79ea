// Stand-in for DMZ Ultra: Multiverse, the map of deep space to the twelve universes.
package com.dmzultra.multiverse;

import com.dmzultra.space.catalogue.SpaceSavedData;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;

/** Deep space is cut into 20000-block bands along x, centred on Universe 7 at the origin. */
public final class Multiverse {
    public static final int HOME = 7;
    private static final Map<MinecraftServer, Multiverse> INSTANCES = new WeakHashMap<>();

    private Multiverse() {}

    public static synchronized Multiverse get(MinecraftServer server) {
        return INSTANCES.computeIfAbsent(server, s -> new Multiverse());
    }

    /** A charted body's universe; uncharted bodies count as the home universe. */
    public Integer universeOf(MinecraftServer server, long planet) {
        SpaceSavedData.Chart chart = SpaceSavedData.get(server.m_129783_()).chart(planet);
        return chart == null ? HOME : at(chart.x(), chart.z());
    }

    public Integer universeAt(double x, double z) {
        return at(x, z);
    }

    static int at(double x, double z) {
        long band = (long) Math.floor((x + 10_000.0) / 20_000.0);
        return 1 + (int) Math.floorMod(HOME - 1 + band, 12L);
    }
}
