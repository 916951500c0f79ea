/*
 * Client copy of the synced UltraCompat settings: sync() replaces it from a tag, clear() restores
 * a fresh default config, and each feature check requires both the ENABLED master setting and its
 * own setting.
 */
package com.alviren.kaipath;

import net.minecraft.nbt.CompoundTag;

/** Client copy of the synced UltraCompat settings. */
public final class ClientUltraCompatState {
    /**
     * Starts as a default config, so checks work before the first sync and after clear().
     */
    private static UltraCompatConfig config = new UltraCompatConfig();

    private ClientUltraCompatState() {
    }

    public static void sync(CompoundTag tag) {
        config = UltraCompatConfig.load(tag);
    }

    public static void clear() {
        config = new UltraCompatConfig();
    }

    public static boolean theme() {
        // Both settings must be on, so turning ENABLED off disables the theme even when THEME
        // stays on.
        return config.on(UltraCompatConfig.Setting.ENABLED) && config.on(UltraCompatConfig.Setting.THEME);
    }

    public static boolean partnership() {
        return config.on(UltraCompatConfig.Setting.ENABLED)
            && config.on(UltraCompatConfig.Setting.PARTNERSHIP_TAB);
    }

    public static boolean godLink() {
        return config.on(UltraCompatConfig.Setting.ENABLED)
            && config.on(UltraCompatConfig.Setting.GOD_LINK);
    }
}
