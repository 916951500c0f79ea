/*
 * Reads and changes Ultra's universe, balance and decree data by looking up each Ultra class by
 * name, getting its per-server instance through a static get(MinecraftServer), and invoking
 * methods by name, so no Ultra type is named at compile time. Results are unboxed by cast and
 * copied into plain values such as Decree records or strings. Only some calls check installed():
 * universeOf and universeAt answer 7 without the mod, and decrees answers an empty list. The other
 * calls let the lookup's ReflectiveOperationException reach the caller.
 */
package com.alviren.kaipath;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.ModList;

/** Reflective access to Ultra's multiverse, universe balance and decree ledger. */
public final class UltraLedgerCompat {
    public record Decree(long planet, int universe, String world, String by,
                         long at, long until, int state) {
        /**
         * A decree can be appealed only while state is 0 and its until time is still ahead:
         * until=1000 is appealable at now=999 but not at now=1000.
         */
        public boolean appealable(long now) { return state == 0 && until > now; }
    }

    private UltraLedgerCompat() {
    }

    public static boolean installed() {
        return ModList.get() != null && ModList.get().isLoaded("dmzultra");
    }

    /**
     * Class.forName throws ClassNotFoundException, which is a ReflectiveOperationException, when
     * the class isn't present.
     */
    static Object singleton(String className, MinecraftServer server) throws ReflectiveOperationException {
        return Class.forName(className).getMethod("get", MinecraftServer.class).invoke(null, server);
    }

    /**
     * Reads a value by calling the public no-argument method called name on the object, the way a
     * record accessor would be read.
     */
    static Object field(Object object, String name) throws ReflectiveOperationException {
        return object.getClass().getMethod(name).invoke(object);
    }

    public static int universeOf(MinecraftServer server, long planet) throws ReflectiveOperationException {
        if (!installed()) return 7;
        Object multiverse = singleton("com.dmzultra.multiverse.Multiverse", server);
        return (Integer) multiverse.getClass()
                .getMethod("universeOf", MinecraftServer.class, long.class)
                .invoke(multiverse, server, planet);
    }

    public static int universeAt(MinecraftServer server, double x, double z)
            throws ReflectiveOperationException {
        if (!installed()) return 7;
        Object multiverse = singleton("com.dmzultra.multiverse.Multiverse", server);
        return (Integer) multiverse.getClass()
                .getMethod("universeAt", double.class, double.class)
                .invoke(multiverse, x, z);
    }

    public static double balance(MinecraftServer server, int universe) throws ReflectiveOperationException {
        Object balance = singleton("com.dmzultra.divine.UniverseBalance", server);
        return (Double) balance.getClass().getMethod("value", int.class).invoke(balance, universe);
    }

    /** Adds to a universe's balance and returns the change actually applied. */
    public static double add(MinecraftServer server, int universe, double amount,
                             String reason, String who) throws ReflectiveOperationException {
        Object balance = singleton("com.dmzultra.divine.UniverseBalance", server);
        double before = (Double) balance.getClass().getMethod("value", int.class).invoke(balance, universe);
        double after = (Double) balance.getClass()
                .getMethod("add", int.class, double.class, String.class, String.class)
                .invoke(balance, universe, amount, reason, who);
        // The reflective add's return value is taken as the new balance, so the difference reports
        // what was really applied: before 10, amount 5 and a result of 12 give 2.
        return after - before;
    }

    /** Returns every live decree. */
    public static List<Decree> decrees(MinecraftServer server) throws ReflectiveOperationException {
        if (!installed()) return List.of();
        Object ledger = singleton("com.dmzultra.divine.DestroyerLedger", server);
        List<Decree> result = new ArrayList<>();
        for (Object d : (List<?>) ledger.getClass().getMethod("decrees").invoke(ledger)) {
            // Entries whose live accessor is false are skipped. Each kept value is unboxed from
            // the boxed type its cast names, so a different type raises ClassCastException.
            if (!(Boolean) field(d, "live")) continue;
            result.add(new Decree(((Long) field(d, "planet")).longValue(),
                    ((Integer) field(d, "universe")).intValue(),
                    (String) field(d, "world"), (String) field(d, "by"),
                    ((Long) field(d, "at")).longValue(),
                    ((Long) field(d, "until")).longValue(),
                    ((Integer) field(d, "state")).intValue()));
        }
        return result;
    }

    /** Withdraws the planet's live decree if its start time matches. */
    public static boolean pardon(MinecraftServer server, long planet, long at, String who)
            throws ReflectiveOperationException {
        Object ledger = singleton("com.dmzultra.divine.DestroyerLedger", server);
        Object decree = ledger.getClass().getMethod("liveDecree", long.class).invoke(ledger, planet);
        // The start time must match so that a caller holding an older decree for this planet
        // cannot end a newer one; a missing live decree also returns false.
        if (decree == null || ((Long) field(decree, "at")).longValue() != at) return false;
        Class.forName("com.dmzultra.divine.DestroyerDecrees")
                .getMethod("end", MinecraftServer.class, decree.getClass(), String.class, String.class)
                .invoke(null, server, decree, "withdrawn", who);
        return true;
    }

    /** Formatted balance log for one universe, in reverse order. */
    public static List<String> balanceHistory(MinecraftServer server, int universe)
            throws ReflectiveOperationException {
        Object balance = singleton("com.dmzultra.divine.UniverseBalance", server);
        List<String> lines = new ArrayList<>();
        for (Object entry : (List<?>) balance.getClass().getMethod("log", int.class).invoke(balance, universe)) {
            // Each line reads date | signed delta | reason | who. The date uses the JVM's default
            // zone, and %+.2f under Locale.ROOT turns 3.5 into +3.50 and -2 into -2.00.
            lines.add(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(((Long) field(entry, "at")).longValue()))
                    + " | " + String.format(Locale.ROOT, "%+.2f", (Double) field(entry, "delta"))
                    + " | " + field(entry, "reason") + " | " + field(entry, "who"));
        }
        // Reversing puts the log's last entry first.
        Collections.reverse(lines);
        return lines;
    }
}
