// Stand-in for DragonMineZ: NetworkHandler, the mod's packet channel.
package com.dragonminez.common.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkHandler {
    private static final String PROTOCOL = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("dragonminez", "main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    static {
        int id = 0;
        CHANNEL.registerMessage(id++, S2C.StatsSyncS2C.class, S2C.StatsSyncS2C::encode, S2C.StatsSyncS2C::decode,
                S2C.StatsSyncS2C::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, S2C.ProgressionSyncS2C.class, S2C.ProgressionSyncS2C::encode, S2C.ProgressionSyncS2C::decode,
                S2C.ProgressionSyncS2C::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, S2C.GravitySyncS2C.class, S2C.GravitySyncS2C::encode, S2C.GravitySyncS2C::decode,
                S2C.GravitySyncS2C::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, C2S.TechniqueChargeC2S.class, C2S.TechniqueChargeC2S::encode, C2S.TechniqueChargeC2S::decode,
                C2S.TechniqueChargeC2S::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    public static <MSG> void sendToServer(MSG message) {
        CHANNEL.sendToServer(message);
    }

    public static <MSG> void sendToPlayer(MSG message, ServerPlayer player) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    public static <MSG> void sendToTrackingEntityAndSelf(MSG message, Entity entity) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), message);
    }
}
