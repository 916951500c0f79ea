/*
 * Opens an event channel at kaipath:partners and turns each server payload into a partner id for
 * UltraGuiConsumerRegistry.acceptAnnounced, run on the main thread. register sets the channel up
 * once; onPayload ignores other event kinds, reads the id with m_130136_(64), and marks the packet
 * handled.
 */
package com.alviren.kaipath.ultra.consumers;

import com.alviren.kaipath.ultra.UltraUiBridge;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.event.EventNetworkChannel;

/**
 * Receives partner mod ids announced by the server on kaipath:partners and
 * enqueues UltraGuiConsumerRegistry.acceptAnnounced(String) for each one.
 */
public final class UltraGuiAnnounce {
    public static final ResourceLocation CHANNEL = new ResourceLocation("kaipath", "partners");
    public static final String PROTOCOL = "1";
    private static boolean registered;

    private UltraGuiAnnounce() {
    }

    public static synchronized void register() {
        if (registered) {
            return;
        }
        // Marked before the attempt, so a failed registration is logged once and never retried.
        registered = true;
        try {
            EventNetworkChannel channel = NetworkRegistry.newEventChannel(
                    CHANNEL, () -> PROTOCOL, proto -> true, proto -> true);
            channel.addListener(UltraGuiAnnounce::onPayload);
        } catch (RuntimeException e) {
            UltraUiBridge.LOGGER.warn("[kaipath] {} not registered ({}); server-only partners outside the seed and config will not open",
                    CHANNEL, e.getMessage());
        }
    }

    private static void onPayload(NetworkEvent event) {
        if (!(event instanceof NetworkEvent.ServerCustomPayloadEvent)) {
            return;
        }
        FriendlyByteBuf buffer = event.getPayload();
        String id = "";
        try {
            // A null buffer or a read error leaves the id empty, and that empty id is still
            // enqueued.
            id = buffer == null ? "" : buffer.m_130136_(64);
        } catch (RuntimeException ignored) {
            // Malformed announcement falls through with an empty id.
        }
        final String announced = id;
        // The registry is updated on the main thread.
        event.getSource().get().enqueueWork(() -> UltraGuiConsumerRegistry.acceptAnnounced(announced));
        event.getSource().get().setPacketHandled(true);
    }
}
