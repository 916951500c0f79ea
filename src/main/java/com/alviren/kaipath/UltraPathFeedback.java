/*
 * Each entry point first tries an addon screen and falls back to KaiService.msg when the addon is
 * not installed, a class or method is absent, or the reflective call throws. Each lookup runs at
 * most once for the JVM's life. The attempted flag is set before the try, so a failed lookup is
 * never retried and its cached Method stays null.
 */
package com.alviren.kaipath;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Shows a Kai path lock reason through the Ultra addon's screens, looked up
 * reflectively, and falls back to chat when they are unavailable.
 */
public final class UltraPathFeedback {

    private static boolean angelAttempted;
    private static boolean godAttempted;
    /**
     * Stays null until a matching public static method is found, and a null value sends every
     * later call to chat.
     */
    private static Method angelState;
    private static Method godView;
    private static Method godUniverse;

    private UltraPathFeedback() {
    }

    public static void angel(ServerPlayer player, String reason) {
        if (!UltraCompatConfig.installed()) {
            KaiService.msg(player, reason);
            return;
        }
        if (!angelAttempted) {
            angelAttempted = true;
            try {
                Class<?> type = Class.forName("com.dmzultra.angelpath.AngelPath");
                angelState = method(type, "sendState", ServerPlayer.class,
                        boolean.class, Component.class);
            } catch (ClassNotFoundException | LinkageError ignored) {
            }
        }
        if (angelState != null) {
            try {
                // The static method is invoked with a null receiver. Returning here skips the chat
                // fallback, so the reason is shown only once.
                angelState.invoke(null, player, true, Component.m_237113_(reason));
                return;
            } catch (ReflectiveOperationException | LinkageError ignored) {
                /* Keep the reason visible through ordinary chat if presentation fails. */
            }
        }
        KaiService.msg(player, reason);
    }

    public static void god(ServerPlayer player, String reason) {
        if (!UltraCompatConfig.installed()) {
            KaiService.msg(player, reason);
            return;
        }
        if (!godAttempted) {
            godAttempted = true;
            try {
                Class<?> type = Class.forName("com.dmzultra.divine.DestroyerDomains");
                godView = method(type, "sendView", ServerPlayer.class,
                        int.class, Component.class);
                godUniverse = method(type, "universeOf", ServerPlayer.class);
            } catch (ClassNotFoundException | LinkageError ignored) {
            }
        }
        if (godView != null) {
            try {
                // The universe comes from universeOf when it returns an Integer from 1 to 12;
                // otherwise the config value for the player's pool is used, and a value below 1
                // becomes 7. For example, universeOf giving 0 and the config giving 0 yields 7,
                // while universeOf giving 4 is used as is.
                int universe = godUniverse != null
                        && godUniverse.invoke(null, player) instanceof Integer value
                        ? value : 0;
                if (universe < 1 || universe > 12) {
                    universe = UltraCompatConfig.universe(KaiService.poolFor(player));
                }
                godView.invoke(null, player, universe < 1 ? 7 : universe,
                        Component.m_237113_(reason));
                return;
            } catch (ReflectiveOperationException | LinkageError ignored) {
            }
        }
        KaiService.msg(player, reason);
    }

    static Method method(Class<?> type, String name, Class<?>... parameters) {
        try {
            Method method = type.getMethod(name, parameters);
            // getMethod finds only public methods, and instance methods are rejected because every
            // caller invokes with a null receiver.
            return Modifier.isStatic(method.getModifiers()) ? method : null;
        } catch (NoSuchMethodException | LinkageError ignored) {
            return null;
        }
    }
}
