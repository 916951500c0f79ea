package com.alviren.kaipath.ultra.consumers.legacymechanics;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Menu feature manifest as a JSON array. */
public record GuiFeaturesPacket(String featuresJson) {
    public GuiFeaturesPacket {
        // A null or blank manifest becomes "[]", so featuresJson is never null or blank.
        featuresJson = featuresJson == null || featuresJson.isBlank() ? "[]" : featuresJson;
    }

    public static void encode(GuiFeaturesPacket message, FriendlyByteBuf buf) {
        buf.m_130070_(message.featuresJson());
    }

    public static GuiFeaturesPacket decode(FriendlyByteBuf buf) {
        // An empty payload means no features.
        if (!buf.isReadable()) {
            return new GuiFeaturesPacket("[]");
        }
        try {
            // A read failure is caught below, so a bad payload decodes as no features.
            return new GuiFeaturesPacket(buf.m_130277_());
        } catch (RuntimeException ignored) {
            // Unreadable payload: no features rather than a decode failure.
            return new GuiFeaturesPacket("[]");
        }
    }

    public static void handleClientNoop(GuiFeaturesPacket message, Supplier<NetworkEvent.Context> ctx) {
        // Nothing to do here; just mark it handled.
        ctx.get().setPacketHandled(true);
    }
}
