/*
 * Subscribes to player logins for the kaipath mod and passes each ServerPlayer to
 * KaiNetwork.syncUltraConfig, ignoring any other entity.
 */
package com.alviren.kaipath;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Sends the Ultra compatibility settings to each player on login. */
@Mod.EventBusSubscriber(modid = "kaipath")
public final class UltraCompatEvents {
    private UltraCompatEvents() {}

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            KaiNetwork.syncUltraConfig(player);
        }
    }
}
