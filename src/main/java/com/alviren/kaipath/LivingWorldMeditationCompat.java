/*
 * Links to an optional Living World meditation API by reflection, and only when the
 * "dmzlivingworld" mod is loaded. ready() looks up the API class and its two methods on its first
 * call, then asks isAvailable on each call. isMeditating uses the method cached by ready(), so it
 * returns false until ready() has resolved it. Any reflective or linkage failure logs a warning
 * and sets a lasting failed flag, which turns both methods off for the rest of the run.
 */
package com.alviren.kaipath;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;

import org.apache.logging.log4j.LogManager;

public final class LivingWorldMeditationCompat {
    static final String API = "com.dmzlivingworld.compat.MeditationCompat";
    private static boolean attempted;
    private static boolean failed;
    private static Method available;
    private static Method meditating;

    private LivingWorldMeditationCompat() {}

    public static boolean ready() {
        if (!ModList.get().isLoaded("dmzlivingworld") || failed) return false;
        try {
            if (!attempted) {
                // Set before the lookups, so a lookup that throws is not tried again; the failed
                // flag then short-circuits later calls.
                attempted = true;
                Class<?> api = Class.forName(API);
                available = api.getMethod("isAvailable");
                meditating = api.getMethod("isPlayerMeditating", ServerPlayer.class);
            }
            // Boolean.TRUE.equals makes a null or non-Boolean result count as false.
            return Boolean.TRUE.equals(available.invoke(null));
        } catch (ReflectiveOperationException | LinkageError failure) {
            fail(failure);
            return false;
        }
    }

    public static boolean isMeditating(ServerPlayer player) {
        // meditating stays null until a ready() call has resolved it.
        if (player == null || meditating == null || failed) return false;
        try {
            return Boolean.TRUE.equals(meditating.invoke(null, player));
        } catch (ReflectiveOperationException | LinkageError failure) {
            fail(failure);
            return false;
        }
    }

    private static void fail(Throwable failure) {
        // Only the first failure is logged, so later failures do not repeat the warning.
        if (!failed)
            LogManager.getLogger("KaiPath/Meditation")
                    .warn("Living World meditation API unavailable", failure);
        failed = true;
    }
}
