/*
 * Client-side set of ids received from the server, replaced wholesale by replace(). If a
 * CreationBlacklistScreen is in f_91080_ at that moment, it is notified through
 * serverStateChanged().
 */
package com.alviren.kaipath;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;

public final class CreationBlacklistClientState {
    private static final Set<String> IDS = new HashSet<>();

    private CreationBlacklistClientState() {
    }

    public static void replace(Collection<String> ids) {
        IDS.clear();
        // The old contents are dropped first, so ids missing from the new collection are removed.
        IDS.addAll(ids);
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof CreationBlacklistScreen s) s.serverStateChanged();
    }

    public static boolean contains(String id) {
        return IDS.contains(id);
    }
}
