/*
 * Client-side set of restored ids held in one concurrent set. replace clears it and then fills it
 * from a new array, and isRestored tests membership.
 */
package com.alviren.kaipath;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class RestorationClientState {
    private static final Set<Long> RESTORED = ConcurrentHashMap.newKeySet();

    private RestorationClientState() {}

    public static void replace(long[] ids) {
        RESTORED.clear();
        Arrays.stream(ids).forEach(RESTORED::add);
    }

    public static boolean isRestored(long id) {
        return RESTORED.contains(id);
    }
}
