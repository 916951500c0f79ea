/*
 * Decides who may open the Kai menu: operators and the CANDIDATE, TRAINING and SUPREME_KAI ranks.
 * The three-argument form also admits a Corrupt Kai, and DENIED holds the refusal text.
 */
package com.alviren.kaipath;

public final class KaiMenuAccess {
    public static final String DENIED = "You are not on this path yet. Speak with a Supreme Kai to learn more.";
    private KaiMenuAccess() {}
    public static boolean allowed(KaiRank rank, boolean operator) {
        return operator || rank == KaiRank.CANDIDATE || rank == KaiRank.TRAINING || rank == KaiRank.SUPREME_KAI;
    }
    /** A Corrupt Kai keeps the menu after the office is revoked. */
    public static boolean allowed(KaiRank rank, boolean operator, boolean corruptKai) {
        return allowed(rank, operator) || corruptKai;
    }
}
