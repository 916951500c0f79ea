/*
 * Sends each player's Supreme Kai uniform state to the players who can see it. Login, dimension
 * change, respawn and every hundredth player tick run the same pair of steps, and starting to
 * track a player sends that player's state to the watcher. syncVisiblePlayers pulls others' states
 * to one player, while broadcastWearer pushes that player's state outward.
 */
package com.alviren.kaipath;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;

/** Keeps every client replica of each Supreme Kai uniform state synchronized. */
@Mod.EventBusSubscriber(modid = "kaipath")
public final class SupremeKaiUniformSyncEvents {
    private SupremeKaiUniformSyncEvents() {
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer watcher
                && event.getTarget() instanceof ServerPlayer target)
            send(watcher, target);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            syncVisiblePlayers(player);
            broadcastWearer(player);
        }
    }

    @SubscribeEvent
    public static void changedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            syncVisiblePlayers(player);
            broadcastWearer(player);
        }
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            syncVisiblePlayers(player);
            broadcastWearer(player);
        }
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player))
            return;
        // Runs when the player's own tick counter is a multiple of 100.
        if (player.f_19797_ % 100 == 0) {
            syncVisiblePlayers(player);
            broadcastWearer(player);
        }
    }

    /**
     * Syncs the player's own state first, then sends every other same-level player's state to this
     * player, with no distance limit.
     */
    private static void syncVisiblePlayers(ServerPlayer player) {
        KaiNetwork.syncSupremeUniform(player);
        for (ServerPlayer other : player.f_8924_.m_6846_().m_11314_()) {
            if (other != player && other.m_9236_() == player.m_9236_())
                send(player, other);
        }
    }

    private static void broadcastWearer(ServerPlayer wearer) {
        for (ServerPlayer watcher : wearer.f_8924_.m_6846_().m_11314_()) {
            // Only watchers in the same level whose m_20280_ value is below 256 times 256, that is
            // 65536, receive the wearer's state.
            if (watcher != wearer && watcher.m_9236_() == wearer.m_9236_()
                    && watcher.m_20280_(wearer) < 256.0D * 256.0D)
                send(watcher, wearer);
        }
    }

    private static void send(ServerPlayer watcher, ServerPlayer target) {
        KaiProfile profile = KaiService.profile(target);
        // Rainbow layers are sent only when the target passes the player list's m_11303_ check on
        // its profile; otherwise rgbParts is 0 and every layer keeps its set colour.
        int rgbParts =
                target.f_8924_.m_6846_().m_11303_(target.m_36316_())
                        ? profile.rgbOutfitParts : 0;
        // The uniform shows only when the profile may wear an outfit and has the uniform switched
        // on; the packet goes straight to the watcher's connection.
        KaiNetwork.CHANNEL.sendTo(new KaiNetwork.SyncSupremeUniformPacket(target.m_20148_(),
                KaiNetwork.canWearOutfit(profile) && profile.supremeUniform,
                profile.outfit(), rgbParts),
                watcher.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }
}
