// Stand-in for DMZ Ultra: DeepSpaceNetwork, Ultra's deep-space channel (planet missions and star-map landmarks).
package com.dmzultra.space.net;

import com.dmzultra.space.catalogue.GalaxySync;
import com.dmzultra.space.client.mission.PlanetMissionClient;
import com.dmzultra.space.client.pod.DeepSpaceTargetHud;
import com.dmzultra.space.mission.PlanetMissionPacket;

import java.util.ArrayList;
import java.util.List;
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

public final class DeepSpaceNetwork {
    private static final String PROTOCOL = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder.named(new ResourceLocation("dmzultra", "deep_space"))
            .networkProtocolVersion(() -> PROTOCOL).clientAcceptedVersions(PROTOCOL::equals)
            .serverAcceptedVersions(PROTOCOL::equals).simpleChannel();

    static {
        CHANNEL.registerMessage(0, PlanetMissionPacket.class, PlanetMissionPacket::encode, PlanetMissionPacket::decode,
                DeepSpaceNetwork::handleMission, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(1, Landmarks.class, Landmarks::encode, Landmarks::decode,
                DeepSpaceNetwork::handleLandmarks, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    private DeepSpaceNetwork() {}

    public record Landmarks(List<GalaxySync.Landmark> bodies) {
        static void encode(Landmarks m, FriendlyByteBuf b) {
            b.writeInt(m.bodies.size());
            for (GalaxySync.Landmark l : m.bodies) {
                b.writeLong(l.id());
                b.writeLong(l.seed());
                b.writeDouble(l.x());
                b.writeDouble(l.y());
                b.writeDouble(l.z());
                b.writeInt(l.kind());
                b.writeInt(l.palette());
                b.writeInt(l.tier());
            }
        }

        static Landmarks decode(FriendlyByteBuf b) {
            int count = b.readInt();
            List<GalaxySync.Landmark> bodies = new ArrayList<>(count);
            for (int i = 0; i < count; i++)
                bodies.add(new GalaxySync.Landmark(b.readLong(), b.readLong(), b.readDouble(), b.readDouble(),
                        b.readDouble(), b.readInt(), b.readInt(), b.readInt()));
            return new Landmarks(List.copyOf(bodies));
        }
    }

    public static void mission(ServerPlayer player, PlanetMissionPacket packet) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    public static void syncLandmarks(ServerPlayer player, List<GalaxySync.Landmark> bodies) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Landmarks(bodies));
    }

    private static void handleMission(PlanetMissionPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> PlanetMissionClient.receive(packet));
        context.get().setPacketHandled(true);
    }

    private static void handleLandmarks(Landmarks packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DeepSpaceTargetHud.landmarks(packet.bodies()));
        context.get().setPacketHandled(true);
    }
}
