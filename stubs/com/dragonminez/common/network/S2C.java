// Stand-in for DragonMineZ: S2C, the server-to-client packets kaipath sends.
package com.dragonminez.common.network;

import com.dragonminez.common.stats.StatsProvider;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public class S2C {
    /** Copies a player's whole stats to the client's copy of that player. */
    public static class StatsSyncS2C {
        private final UUID player;
        private final String stats;

        public StatsSyncS2C(Player player) {
            this(player.m_20148_(), StatsProvider.of(player).write());
        }

        private StatsSyncS2C(UUID player, String stats) {
            this.player = player;
            this.stats = stats;
        }

        static void encode(StatsSyncS2C m, FriendlyByteBuf buf) {
            buf.m_130077_(m.player);
            buf.m_130070_(m.stats);
        }

        static StatsSyncS2C decode(FriendlyByteBuf buf) {
            return new StatsSyncS2C(buf.m_130259_(), buf.m_130277_());
        }

        static void handle(StatsSyncS2C m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> StatsProvider.client(m.player).read(m.stats));
            ctx.get().setPacketHandled(true);
        }
    }

    /** Sent after skills, techniques or training points change; carries the same full copy. */
    public static class ProgressionSyncS2C {
        private final UUID player;
        private final String stats;

        public ProgressionSyncS2C(Player player) {
            this(player.m_20148_(), StatsProvider.of(player).write());
        }

        private ProgressionSyncS2C(UUID player, String stats) {
            this.player = player;
            this.stats = stats;
        }

        static void encode(ProgressionSyncS2C m, FriendlyByteBuf buf) {
            buf.m_130077_(m.player);
            buf.m_130070_(m.stats);
        }

        static ProgressionSyncS2C decode(FriendlyByteBuf buf) {
            return new ProgressionSyncS2C(buf.m_130259_(), buf.m_130277_());
        }

        static void handle(ProgressionSyncS2C m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> StatsProvider.client(m.player).read(m.stats));
            ctx.get().setPacketHandled(true);
        }
    }

    /** The local player's gravity, kept in {@link #clientGravity}. */
    public static class GravitySyncS2C {
        private static volatile double clientGravity = 1.0;
        private final double gravity;

        public GravitySyncS2C(double gravity) {
            this.gravity = gravity;
        }

        static void encode(GravitySyncS2C m, FriendlyByteBuf buf) {
            buf.writeDouble(m.gravity);
        }

        static GravitySyncS2C decode(FriendlyByteBuf buf) {
            return new GravitySyncS2C(buf.readDouble());
        }

        static void handle(GravitySyncS2C m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> clientGravity = m.gravity);
            ctx.get().setPacketHandled(true);
        }
    }
}
