// Stand-in for DMZ Ultra: AngelOptions, the Angel path's numeric settings.
package com.dmzultra.angelpath;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AngelOptions {
    private static final Map<String, Integer> VALUES = new ConcurrentHashMap<>(Map.of("guard.reportDays", 7));

    private AngelOptions() {}

    public static int get(String key) { return VALUES.getOrDefault(key, 0); }

    public static void set(String key, int value) { VALUES.put(key, value); }
}
