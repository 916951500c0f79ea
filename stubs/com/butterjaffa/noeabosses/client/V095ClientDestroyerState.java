// Stand-in for Noea Bosses: V095ClientDestroyerState, the client's copy of its player's Destroyer state (null until the server syncs it).
package com.butterjaffa.noeabosses.client;

import com.butterjaffa.noeabosses.DestroyerRank;

public final class V095ClientDestroyerState {
    public record View(DestroyerRank rank, String poolId, int trialsMask, int training, int energyCap, int masterId,
            String message) {
    }

    private static View current;

    private V095ClientDestroyerState() {
    }

    public static View current() {
        return current;
    }

    public static void set(View view) {
        current = view;
    }
}
