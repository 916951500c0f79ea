/*
 * Holds the identifiers for the "legacymechanics:gui" channel and protocol "1", and forwards
 * client registration and action sends to UltraGuiConsumerRegistry.
 */
package com.alviren.kaipath.ultra.consumers.legacymechanics;

import com.alviren.kaipath.ultra.consumers.UltraGuiConsumerRegistry;

import net.minecraftforge.network.NetworkRegistry;

public final class LmGuiNetwork {

    public static final String CHANNEL_NAMESPACE = "legacymechanics";
    public static final String CHANNEL_PATH = "gui";
    public static final String PROTOCOL = "1";
    public static final String CHANNEL_ID = CHANNEL_NAMESPACE + ":" + CHANNEL_PATH;
    public static final String PROTOCOL_VERSION = PROTOCOL;

    private LmGuiNetwork() {}

    public static boolean accepts(String remote) {
        // Uses Forge's acceptMissingOr, so a peer that lacks the channel or reports version "1"
        // passes.
        return NetworkRegistry.acceptMissingOr(PROTOCOL).test(remote);
    }

    public static void registerClient() {
        // Registers by namespace alone, while sendAction addresses the full namespace:path id.
        UltraGuiConsumerRegistry.registerClientChannel(CHANNEL_NAMESPACE);
    }

    public static void sendAction(String screenId, String actionId, String argsJson) {
        UltraGuiConsumerRegistry.sendAction(CHANNEL_ID, screenId, actionId, argsJson);
    }
}
