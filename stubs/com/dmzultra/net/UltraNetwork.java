// Stand-in for DMZ Ultra: UltraNetwork, Ultra's main channel (utilities requests and replies).
package com.dmzultra.net;

import com.dmzultra.client.utilities.UtilitiesClient;
import com.dmzultra.utilities.FormEditing;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class UltraNetwork {
    private static final String PROTOCOL = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder.named(new ResourceLocation("dmzultra", "main"))
            .networkProtocolVersion(() -> PROTOCOL).clientAcceptedVersions(PROTOCOL::equals)
            .serverAcceptedVersions(PROTOCOL::equals).simpleChannel();

    static {
        CHANNEL.registerMessage(0, Request.class, Request::encode, Request::decode, UltraNetwork::handleRequest,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(1, UtilitiesDataS2CPacket.class, UtilitiesDataS2CPacket::encode, UtilitiesDataS2CPacket::decode,
                UltraNetwork::handleData, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    private UltraNetwork() {}

    /** A utilities action from the client (see FormEditing.handle). */
    public record Request(int action, String path, String key, String payload) {
        static void encode(Request m, FriendlyByteBuf b) {
            b.writeInt(m.action);
            b.m_130072_(m.path, 256);
            b.m_130072_(m.key, 256);
            b.m_130072_(m.payload, 1 << 20);
        }

        static Request decode(FriendlyByteBuf b) {
            return new Request(b.readInt(), b.m_130136_(256), b.m_130136_(256), b.m_130136_(1 << 20));
        }
    }

    public static void toPlayer(ServerPlayer player, Object packet) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    public static void toServer(Object packet) {
        CHANNEL.sendToServer(packet);
    }

    private static void handleRequest(Request m, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            ServerPlayer player = context.get().getSender();
            if (player != null) FormEditing.handle(player, m.action, m.path, m.key, m.payload);
        });
        context.get().setPacketHandled(true);
    }

    private static void handleData(UtilitiesDataS2CPacket m, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> UtilitiesClient.receive(m));
        context.get().setPacketHandled(true);
    }
}
