// Stand-in for DMZ Ultra: SparringService, players in a friendly spar.
package com.dmzultra.sparring;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SparringService {
    private static final Map<UUID, UUID> PARTNERS = new ConcurrentHashMap<>();

    private SparringService() {}

    public static boolean isSparring(UUID player) { return PARTNERS.containsKey(player); }

    public static boolean begin(UUID a, UUID b) {
        if (a.equals(b) || PARTNERS.containsKey(a) || PARTNERS.containsKey(b)) return false;
        PARTNERS.put(a, b);
        PARTNERS.put(b, a);
        return true;
    }

    public static void end(UUID player) {
        UUID partner = PARTNERS.remove(player);
        if (partner != null) PARTNERS.remove(partner);
    }
}
