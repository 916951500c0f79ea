/*
 * Carries a GUI action from client to server as three strings, with a client handler that only
 * marks it handled.
 */
package com.alviren.kaipath.ultra.consumers.legacymechanics;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** GUI button press sent to the server. */
public record GuiActionPacket(String screenId, String actionId, String argsJson) {
    public GuiActionPacket {
        // Null fields become "" or "{}", so encode never writes a null.
        screenId = screenId == null ? "" : screenId;
        actionId = actionId == null ? "" : actionId;
        argsJson = argsJson == null ? "{}" : argsJson;
    }

    public static void encode(GuiActionPacket message, FriendlyByteBuf buf) {
        buf.m_130070_(message.screenId);
        buf.m_130070_(message.actionId);
        buf.m_130070_(message.argsJson);
    }

    /**
     * Reads in the same order encode writes: screenId, actionId, argsJson; changing either side
     * breaks the other.
     */
    public static GuiActionPacket decode(FriendlyByteBuf buf) {
        return new GuiActionPacket(buf.m_130277_(), buf.m_130277_(), buf.m_130277_());
    }

    public static void handleClientNoop(GuiActionPacket message, Supplier<NetworkEvent.Context> ctx) {
        // Nothing to do on the client; just mark it handled.
        ctx.get().setPacketHandled(true);
    }
}
