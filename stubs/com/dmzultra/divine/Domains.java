// Stand-in for DMZ Ultra: Domains, the twelve universes with their Angel and God of Destruction.
package com.dmzultra.divine;

import java.util.Locale;

public final class Domains {
    private Domains() {}

    public record Figure(String name, String npcId) {}

    /** universe 0 is the placeholder for an unknown pool or NPC. */
    public record Domain(int universe, String pool, Figure angel, Figure god) {}

    private static final String[] ANGELS = {"Awamo", "Sour", "Camparri", "Cognac", "Cukatail", "Vados", "Whis", "Korn",
            "Mojito", "Kusu", "Marcarita", "Martinu"};
    private static final String[] GODS = {"Iwne", "Heles", "Mosco", "Quitela", "Arak", "Champa", "Beerus", "Liquiir",
            "Sidra", "Rumsshi", "Belmod", "Geene"};
    public static final Domain NONE = new Domain(0, "", new Figure("", ""), new Figure("", ""));

    public static Domain of(int universe) {
        if (universe < 1 || universe > 12) return NONE;
        return new Domain(universe, "universe" + universe, figure(ANGELS[universe - 1]), figure(GODS[universe - 1]));
    }

    private static Figure figure(String name) { return new Figure(name, name.toLowerCase(Locale.ROOT)); }

    /** Accepts "universe7", "universe_7", "dmzultra:universe_7" and "destroyer.dmzultra.7"; anything else gives NONE. */
    public static Domain byPool(String pool) {
        if (pool == null) return NONE;
        String s = pool.trim().toLowerCase(Locale.ROOT);
        for (String prefix : new String[]{"dmzultra:universe_", "destroyer.dmzultra.", "universe_", "universe"})
            if (s.startsWith(prefix)) {
                try { return of(Integer.parseInt(s.substring(prefix.length()))); }
                catch (NumberFormatException e) { return NONE; }
            }
        return NONE;
    }

    /** The domain whose Angel or God has this NPC id, or null. */
    public static Domain byNpc(String npcId) {
        for (int u = 1; u <= 12; u++) {
            Domain d = of(u);
            if (d.angel().npcId().equals(npcId) || d.god().npcId().equals(npcId)) return d;
        }
        return null;
    }

    public static boolean isGod(String npcId) {
        Domain d = byNpc(npcId);
        return d != null && d.god().npcId().equals(npcId);
    }
}
