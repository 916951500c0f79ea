// Stand-in for DragonMineZ: C2S, the client-to-server packets kaipath sends.
package com.dragonminez.common.network;

import com.dragonminez.common.stats.StatsProvider;
import com.dragonminez.common.stats.techniques.Techniques;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2S {
    /** Whether the client holds its technique charge key; letting go ends the charge. */
    public static class TechniqueChargeC2S {
        private final boolean holding;

        private TechniqueChargeC2S(boolean holding) {
            this.holding = holding;
        }

        public static TechniqueChargeC2S setHolding(boolean holding) {
            return new TechniqueChargeC2S(holding);
        }

        static void encode(TechniqueChargeC2S m, FriendlyByteBuf buf) {
            buf.writeBoolean(m.holding);
        }

        static TechniqueChargeC2S decode(FriendlyByteBuf buf) {
            return new TechniqueChargeC2S(buf.readBoolean());
        }

        static void handle(TechniqueChargeC2S m, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player == null) return;
                Techniques techniques = StatsProvider.of(player).getTechniques();
                if (m.holding) techniques.setChargeHeld(true);
                else techniques.clearTechniqueCharge();
            });
            context.setPacketHandled(true);
        }
    }
}
