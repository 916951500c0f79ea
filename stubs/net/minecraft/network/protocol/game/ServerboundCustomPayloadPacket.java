// Stand-in for Minecraft 1.20.1: ServerboundCustomPayloadPacket, a raw payload on a named channel from client to server.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public class ServerboundCustomPayloadPacket {
    private final ResourceLocation identifier;
    private final FriendlyByteBuf data;

    public ServerboundCustomPayloadPacket(ResourceLocation identifier, FriendlyByteBuf data) {
        this.identifier = identifier;
        this.data = data;
    }

    /** The channel id (read by the connection stand-in). */
    public ResourceLocation identifier() { return identifier; }

    /** The payload bytes (read by the connection stand-in). */
    public FriendlyByteBuf data() { return data; }
}
