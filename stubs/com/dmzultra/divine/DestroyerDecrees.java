// Stand-in for DMZ Ultra: DestroyerDecrees, announcing and ending destruction decrees.
package com.dmzultra.divine;

import net.minecraft.server.MinecraftServer;

public final class DestroyerDecrees {
    private DestroyerDecrees() {}

    /** A Destroyer announces a planet's destruction, due after durationMillis; replaces nothing live. */
    public static DestroyerLedger.Decree announce(MinecraftServer server, long planet, int universe, String world,
                                                  String by, long durationMillis) {
        DestroyerLedger ledger = DestroyerLedger.get(server);
        if (ledger.liveDecree(planet) != null) return ledger.liveDecree(planet);
        long now = System.currentTimeMillis();
        DestroyerLedger.Decree decree = new DestroyerLedger.Decree(planet, universe, world, by, now, now + durationMillis,
                0, true, "");
        ledger.replace(null, decree);
        return decree;
    }

    /** Ends a live decree with an outcome (e.g. "withdrawn") and who ended it. */
    public static void end(MinecraftServer server, DestroyerLedger.Decree decree, String outcome, String who) {
        DestroyerLedger.get(server).replace(decree, new DestroyerLedger.Decree(decree.planet(), decree.universe(),
                decree.world(), decree.by(), decree.at(), decree.until(), decree.state(), false, outcome + " by " + who));
    }
}
