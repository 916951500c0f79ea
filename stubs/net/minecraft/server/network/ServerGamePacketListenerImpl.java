// Stand-in for Minecraft 1.20.1: ServerGamePacketListenerImpl, holds a ServerPlayer's Connection (f_9742_).
package net.minecraft.server.network;

import net.minecraft.network.Connection;

public class ServerGamePacketListenerImpl {
    public final Connection f_9742_ = new Connection();
}
