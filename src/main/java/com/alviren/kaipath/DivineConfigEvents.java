/*
 * Keeps the divine form data in step with the DivinePowerConfig file. Each handler reacts only to
 * Forge config events for that one spec and calls DivineForms.invalidate. A reload also tells
 * DivineFormAdmin, but only when a server is running.
 */
package com.alviren.kaipath;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "kaipath", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class DivineConfigEvents {
    @SubscribeEvent
    public static void loaded(ModConfigEvent.Loading event) {
        // The spec is compared by identity, so events for any other config registered by this mod
        // pass through untouched.
        if (event.getConfig().getSpec() == DivinePowerConfig.SPEC) DivineForms.invalidate();
    }

    @SubscribeEvent
    public static void unloaded(ModConfigEvent.Unloading event) {
        if (event.getConfig().getSpec() == DivinePowerConfig.SPEC) DivineForms.invalidate();
    }

    @SubscribeEvent
    public static void reload(ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() != DivinePowerConfig.SPEC) return;
        DivineForms.invalidate();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // The follow-up is queued with server.execute so it runs on the server thread, not the
        // thread that raised the event. With no running server, only the invalidation happens.
        if (server != null) server.execute(() -> DivineFormAdmin.reloaded(server));
    }
}
