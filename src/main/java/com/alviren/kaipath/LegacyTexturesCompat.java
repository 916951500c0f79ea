package com.alviren.kaipath;

/**
 * Reflection-only bridge to the optional LegacyTextures mod (com.dbzlegacy.legacytextures).
 * Everything here degrades to false/0 when the mod is absent (the class probe runs once and
 * is cached).
 */
final class LegacyTexturesCompat {

    private static final String CLIENT_STATE = "com.dbzlegacy.legacytextures.client.ClientState";
    /**
     * Volatile so a thread that sees probed true also sees the class set before it.
     */
    private static volatile boolean probed;
    private static volatile Class<?> clientStateClass;
    private static volatile Object cachedMode;
    private static volatile long cachedModeAt;

    private LegacyTexturesCompat() {
    }

    /** True when LegacyTextures is installed (its ClientState class resolves). */
    static boolean available() {
        probe();
        return clientStateClass != null;
    }

    /** True when the current TextureMode has its {@code players} flag set. */
    static boolean hdPlayers() {
        if (!available()) return false;
        try {
            Object mode = currentMode();
            if (mode == null) return false;
            // Uses the ClientState class loader so TextureMode resolves to that mod's copy. Any
            // reflection failure yields false.
            Object value = clientStateClass.getClassLoader()
                    .loadClass("com.dbzlegacy.legacytextures.TextureMode")
                    .getField("players")
                    .get(mode);
            // Only a Boolean true counts.
            return value instanceof Boolean on && on;
        } catch (Exception e) {
            return false;
        }
    }

    /** LegacyTextures' revision, or 0 when the mod/accessor is absent. */
    static int revision() {
        if (!available()) return 0;
        try {
            // Static method, so it is invoked with a null target.
            Object value = clientStateClass.getMethod("revision").invoke(null);
            return value instanceof Integer rev ? rev : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The active {@code TextureMode}, cached for 50 ms.
     */
    private static Object currentMode() {
        long now = System.nanoTime();
        // 50 ms is 50,000,000 ns. A null mode is never cached, so it is looked up again on every
        // call.
        if (cachedMode != null && now - cachedModeAt < 50_000_000L) return cachedMode;
        try {
            Object mode = clientStateClass.getMethod("mode").invoke(null);
            cachedMode = mode;
            cachedModeAt = now;
            return mode;
        } catch (Exception e) {
            // A failure drops the cached mode instead of serving a stale one.
            cachedMode = null;
            return null;
        }
    }

    /** Resolves the ClientState class once. */
    private static void probe() {
        if (probed) return;
        synchronized (LegacyTexturesCompat.class) {
            // Checked again under the lock so only one thread runs the lookup.
            if (probed) return;
            try {
                // Passing false loads the class without running its static initializer.
                clientStateClass = Class.forName(CLIENT_STATE, false,
                        LegacyTexturesCompat.class.getClassLoader());
            } catch (ClassNotFoundException | LinkageError ignored) {
                clientStateClass = null; // LT absent
            }
            probed = true;
        }
    }
}
