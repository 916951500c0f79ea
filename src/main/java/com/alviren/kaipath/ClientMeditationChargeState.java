/*
 * Holds a client-side blocked flag read through blocked(); setting it to true also sends the
 * server a TechniqueChargeC2S packet releasing any held charge, while clear() only resets the
 * flag.
 */
package com.alviren.kaipath;

import com.dragonminez.common.network.C2S.TechniqueChargeC2S;
import com.dragonminez.common.network.NetworkHandler;

public final class ClientMeditationChargeState {
    private static volatile boolean blocked;

    private ClientMeditationChargeState() {
    }

    public static boolean blocked() {
        return blocked;
    }

    public static void set(boolean value) {
        blocked = value;
        if (value) {
            NetworkHandler.sendToServer(TechniqueChargeC2S.setHolding(false));
        }
    }

    public static void clear() {
        blocked = false;
    }
}
