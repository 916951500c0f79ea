/*
 * Turns a domain id or a player into a universe pool name of the form universe_N, asking Ultra by
 * reflection when it is loaded and falling back to universe_7 when it isn't.
 */
package com.alviren.kaipath;

import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;

/** Maps pool ids and players to Ultra universe pools. */
public final class UltraUniverseCompat {
    private UltraUniverseCompat() {
    }

    public static boolean enabled() {
        return ModList.get().isLoaded("dmzultra");
    }

    public static String destroyerPoolFor(String domain) {
        String pool = DivineLinkService.universePool(domain);
        // A pool known to DivineLinkService wins before any other check.
        if (pool != null) return pool;
        if (domain == null || domain.isBlank()) return null;
        String s = domain.trim().toLowerCase(Locale.ROOT);
        // Ids already naming a destroyer or universe map to no pool. These checks use the trimmed,
        // lower-cased copy, but byPool below receives domain as given.
        if (s.startsWith("destroyer.dmzultra.") || s.startsWith("universe")
                || s.startsWith("dmzultra:universe_")) return null;
        if (!enabled()) return "universe_" + 7;
        try {
            Class<?> domains = Class.forName("com.dmzultra.divine.Domains");
            Object division = domains.getMethod("byPool", String.class).invoke(null, domain);
            Object universe = division.getClass().getMethod("universe").invoke(division);
            // Only universes 1 to 12 are accepted; any other value, or a reflective or linkage
            // failure, yields null.
            if (universe instanceof Integer selected && selected >= 1 && selected <= 12) {
                return "universe_" + selected;
            }
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }
        return null;
    }

    public static String poolFor(ServerPlayer player) {
        if (!enabled()) return "universe_" + 7;
        UltraCompatConfig cfg = UltraCompatConfig.get(player.m_284548_());
        // With the config inactive or MULTIVERSE off, Ultra isn't asked, and the FALLBACK_UNIVERSE
        // setting names the pool.
        if (!cfg.active() || !cfg.on(UltraCompatConfig.Setting.MULTIVERSE)) {
            return "universe_" + cfg.value(UltraCompatConfig.Setting.FALLBACK_UNIVERSE, 0);
        }
        try {
            Class<?> service = Class.forName("com.dmzultra.multiverse.MultiverseService");
            Object result = service.getMethod("here", ServerPlayer.class).invoke(null, player);
            if (result instanceof Integer selected && selected >= 1 && selected <= 12) {
                return "universe_" + selected;
            }
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }
        return "universe_" + cfg.value(UltraCompatConfig.Setting.FALLBACK_UNIVERSE, 0);
    }
}
