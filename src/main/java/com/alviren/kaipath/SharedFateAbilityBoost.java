/*
 * Decides whether a player gets the shared-fate bonus and keeps each client told of it.
 * Eligibility comes from the saved Kai settings and profiles plus the destroyer seat of the
 * matching universe. Login forces a send; periodic ticks resend only on change. SENT holds the
 * last value sent per character key and is emptied at logout and server stop.
 */
package com.alviren.kaipath;

import com.dmzultra.divine.path.DestroyerPath;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "kaipath")
public final class SharedFateAbilityBoost {
    private static final Map<UUID, Boolean> SENT = new HashMap<>();

    private SharedFateAbilityBoost() {
    }

    /**
     * Scales a base percentage by 1.15 when shared fate applies, so a base of 20.0 becomes 23.0
     * and is returned unchanged otherwise.
     */
    public static double percent(double basePercent, boolean sharedFate) {
        return basePercent * (sharedFate ? 1.15D : 1.0D);
    }

    public static boolean active(ServerPlayer player) {
        return eligible(DivineCharacters.key(player), KaiSavedData.get(player.m_284548_()),
                player.f_8924_);
    }

    /**
     * True only when both settings switches are on and some Supreme Kai profile with a bond at or
     * above the threshold maps to a universe whose destroyer seat is filled, and the player is
     * that Kai or the seat holder.
     */
    static boolean eligible(UUID player, KaiSavedData settings, MinecraftServer server) {
        if (!settings.divineLinkEnabled() || !settings.sharedFateBoosts())
            return false;
        for (KaiProfile kai : settings.profiles()) {
            if (kai.rank != KaiRank.SUPREME_KAI
                    || kai.divineBond < settings.sharedFateThreshold())
                continue;
            String pool = DivineLinkService.universePool(kai.pool);
            if (pool == null)
                continue;
            // The universe number is parsed from the pool name's characters after the first nine.
            int universe = Integer.parseInt(pool.substring(9));
            UUID destroyer =
                    DestroyerPath.INSTANCE.seatHolder(server, universe).orElse(null);
            // The player is given by character key, so the seat's character id is compared when known.
            UUID destroyerKey = DestroyerPath.INSTANCE.seatHolderCharacter(server, universe).orElse(destroyer);
            // An empty seat skips this Kai. When a character id is absent, destroyerKey falls back
            // to destroyer, so it is non-null here.
            if (destroyer != null && (kai.player.equals(player) || destroyerKey.equals(player)))
                return true;
        }
        return false;
    }

    /**
     * SENT.put returns the previous value, so one call both records and compares. A packet goes
     * out when forced, on the first check for that key, or when the result flipped.
     */
    private static void sync(ServerPlayer player, boolean force) {
        boolean active = active(player);
        Boolean previous = SENT.put(DivineCharacters.key(player), active);
        if (force || previous == null || previous != active) {
            KaiNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new KaiNetwork.SyncSharedFateAbilityPacket(active));
        }
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player)
            sync(player, true);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Skips START phases and any tick whose server counter is not a multiple of 20.
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % 20 != 0)
            return;
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_())
            sync(player, false);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        SENT.remove(DivineCharacters.key(event.getEntity()));
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        SENT.clear();
    }
}
