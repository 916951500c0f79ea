/*
 * Decides whether Corrupt Kai training progress should be excluded for a player by checking
 * Ultra's sparring service and active arena match. The Ultra classes are looked up by reflection
 * on the first call, and only when the compat config reports Ultra installed. Without Ultra the
 * answer is false. If the lookup or any later call fails, the answer is true. The package-private
 * overload holds the membership test on its own, so it can be given any match object and methods.
 */
package com.alviren.kaipath;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.slf4j.LoggerFactory;

/**
 * Reflective boundary keeping Ultra's arena optional while enforcing the Corrupt-Kai training exclusion where it exists.
 */
public final class UltraTrainingCompat {
    /**
     * Reflective handles and lookup state, filled in by the first excluded call made while Ultra
     * is installed and never reset afterwards; supported stays false if any of the three lookups
     * failed.
     */
    private static Method active;
    private static Method involves;
    private static Method sparring;
    private static boolean resolved;
    private static boolean supported;

    private UltraTrainingCompat() {
    }

    /**
     * Fail-closed: training is excluded under corruption whenever Ultra's protection cannot be established.
     */
    public static boolean excluded(ServerPlayer player) {
        if (!UltraCompatConfig.installed()) return false;
        // resolved is set before the lookup, so a failed lookup is tried and logged only once, not
        // on every call.
        if (!resolved) {
            resolved = true;
            try {
                active = Class.forName("com.dmzultra.arena.v2.Guard").getMethod("active");
                involves = Class.forName("com.dmzultra.arena.v2.Match").getMethod("involves", UUID.class);
                sparring = Class.forName("com.dmzultra.sparring.SparringService").getMethod("isSparring", UUID.class);
                supported = true;
            } catch (ReflectiveOperationException | LinkageError error) {
                LoggerFactory.getLogger(UltraTrainingCompat.class).error("Corrupt Kai kill progression paused: unable to check Ultra arena/sparring membership", error);
            }
        }
        // With no usable handles every player counts as excluded.
        if (!supported) return true;
        try {
            return excluded(player.m_20148_(), active.invoke(null), involves, sparring);
        } catch (ReflectiveOperationException | LinkageError error) {
            // A failure while invoking, including an exception thrown by the Ultra method itself,
            // also counts as excluded.
            return true;
        }
    }

    /**
     * Sparring is checked first, with no match object. Membership is asked only when the active
     * match is non-null. Only a Boolean.TRUE result counts, so null or any other value from either
     * query reads as not excluded.
     */
    static boolean excluded(UUID player, Object match, Method membership, Method sparringQuery) throws ReflectiveOperationException {
        return Boolean.TRUE.equals(sparringQuery.invoke(null, player))
                || (match != null && Boolean.TRUE.equals(membership.invoke(match, player)));
    }
}
