/*
 * Looks up Ultra's static Sanctuaries.centre(int) once and caches it, then returns the centre for
 * a universe. It returns null when the mod isn't loaded, the lookup or call fails, or the result
 * isn't a BlockPos.
 */
package com.alviren.kaipath;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraftforge.fml.ModList;

/** Optional reflective access to Ultra's sanctuary centres. */
public final class UltraSanctuaryCompat {
    private static Method centreMethod;
    private static boolean attempted;

    private UltraSanctuaryCompat() {
    }

    public static BlockPos centre(int universe) {
        if (!ModList.get().isLoaded("dmzultra")) return null;
        if (!attempted) {
            // Set before the lookup so that a failed lookup is cached as a null method and never
            // retried.
            attempted = true;
            try {
                Class<?> cls = Class.forName("com.dmzultra.divine.Sanctuaries");
                centreMethod = cls.getMethod("centre", int.class);
            } catch (ReflectiveOperationException | LinkageError ignored) {
                centreMethod = null;
            }
        }
        if (centreMethod == null) return null;
        try {
            Object value = centreMethod.invoke(null, universe);
            return value instanceof BlockPos pos ? pos : null;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }
}
