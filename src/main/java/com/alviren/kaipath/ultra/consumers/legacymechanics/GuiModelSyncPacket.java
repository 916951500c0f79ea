/*
 * Carries a JSON snapshot of model parts and a short reason string, reusing GuiOpenPacket's
 * length-prefixed UTF-8 helpers for both fields. Nulls become empty strings, an oversized snapshot
 * is rejected, and a long reason is shortened.
 */
package com.alviren.kaipath.ultra.consumers.legacymechanics;

import io.netty.handler.codec.DecoderException;

import net.minecraft.network.FriendlyByteBuf;

public record GuiModelSyncPacket(String partsJson, String reason) {

    public static final int PARTS_JSON_MAX = 8192;
    public static final int REASON_MAX = 32;

    public GuiModelSyncPacket {
        partsJson = partsJson == null ? "" : partsJson;
        reason = reason == null ? "" : reason;
        if (partsJson.length() > PARTS_JSON_MAX) {
            throw new IllegalArgumentException("Model snapshot exceeds " + PARTS_JSON_MAX + " characters");
        }
        // The reason is cut to 32 characters rather than rejected, unlike partsJson.
        if (reason.length() > REASON_MAX) {
            reason = reason.substring(0, REASON_MAX);
        }
    }

    public static void encode(GuiModelSyncPacket packet, FriendlyByteBuf buffer) {
        GuiOpenPacket.writeUtf8(buffer, packet.partsJson);
        GuiOpenPacket.writeUtf8(buffer, packet.reason);
    }

    public static GuiModelSyncPacket decode(FriendlyByteBuf buffer) {
        String parts = GuiOpenPacket.readUtf8(buffer);
        // Checking before construction makes an oversized snapshot fail as a DecoderException, not
        // the constructor's IllegalArgumentException.
        if (parts.length() > PARTS_JSON_MAX) {
            throw new DecoderException("Model snapshot exceeds " + PARTS_JSON_MAX + " characters");
        }
        // A buffer that ends right after the parts string decodes with an empty reason.
        return new GuiModelSyncPacket(parts, buffer.isReadable() ? GuiOpenPacket.readUtf8(buffer) : "");
    }
}
