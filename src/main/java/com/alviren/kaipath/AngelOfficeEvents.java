/*
 * Keeps the Angel office registry current through Forge server events, but only while offices and
 * UltraUniverseCompat are both enabled. It refreshes at server start, once per 20 server ticks
 * (also reconciling bonds), and at logout so a leaving player's latest state is recorded.
 */
package com.alviren.kaipath;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "kaipath")
public final class AngelOfficeEvents {
    @SubscribeEvent public static void started(ServerStartedEvent e) {
        if (DivinePowerConfig.officesEnabled() && UltraUniverseCompat.enabled()) {
            AngelOfficeData.get(e.getServer().m_129783_()).refresh(e.getServer());
        }
    }
    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent e) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Checks only at the END phase, and the modulo on the server tick counter limits the
        // refresh and bond work to one tick in 20.
        if (server != null && e.phase == TickEvent.Phase.END && server.m_129921_() % 20 == 0
                && DivinePowerConfig.officesEnabled() && UltraUniverseCompat.enabled()) {
            AngelOfficeData.get(server.m_129783_()).refresh(server);
            AngelBondService.reconcile(server);
        }
    }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer player && DivinePowerConfig.officesEnabled()
                && UltraUniverseCompat.enabled()) {
            AngelOfficeData.get(player.m_284548_()).refresh(player.f_8924_);
        }
    }
}
