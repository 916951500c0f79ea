/*
 * Keeps a client-side active flag that other code sets and reads, and a nested Forge client
 * subscriber resets it to false on logout so it never carries into the next server session.
 */
package com.alviren.kaipath;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class ClientSharedFateAbilityState {
    /**
     * Volatile so a write on one thread is seen by readers on another.
     */
    private static volatile boolean active;

    private ClientSharedFateAbilityState() {
    }

    public static boolean active() {
        return active;
    }

    public static void set(boolean value) {
        active = value;
    }

    @Mod.EventBusSubscriber(modid = "kaipath", value = Dist.CLIENT)
    public static final class Events {
        @SubscribeEvent
        public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
            set(false);
        }
    }
}
