/*
 * Enforces the planet-destruction ban on online players by calling KaiPlanetEligibility.banned at
 * login and again on a fixed tick interval, both at highest event priority.
 */
package com.alviren.kaipath;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kaipath")
public final class KaiPlanetEligibilityEvents {

    private KaiPlanetEligibilityEvents() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && KaiPlanetEligibility.banned(player)) {
            // Only login tells the player why; the periodic check below runs silently.
            KaiService.msg(player, KaiPlanetEligibility.BAN_REASON);
        }
    }

    /*
     * Re-checks the ban once a second so a banned player online loses any
     * Kai office promptly.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Acts only in the END phase, only for ServerPlayer instances, and only when f_19797_ is a
        // multiple of 20.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || player.f_19797_ % 20 != 0) return;
        // The result is ignored because banned revokes any office itself.
        KaiPlanetEligibility.banned(player);
    }
}
