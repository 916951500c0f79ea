/*
 * Mod entry point. Its constructor registers six server config files, the network channel, the
 * charge pad and mentor registrations and the music disc sound and item registers on the mod event
 * bus. It then runs UltraUiBridge.bootstrap only on the physical client.
 */
package com.alviren.kaipath;

import com.alviren.kaipath.ultra.UltraUiBridge;

import java.io.Serializable;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** Mod entry point: registers configs, networking, registries and the client bridge. */
@Mod(KaiPath.MODID)
public final class KaiPath {
    /** Mod id and resource namespace. */
    public static final String MODID = "kaipath";

    public KaiPath() {
        // Passed to each registration below that attaches to the mod event bus.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Each SERVER config gets its own file name, so the six specs live in separate files.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, DivinePowerConfig.SPEC,
                "kaipath-divine-powers.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, KaiLedgerConfig.SPEC,
                "kaipath-ledger.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, HakaiAuraConfig.SPEC,
                "kaipath-hakai-aura.toml");
        KaiNetwork.register();
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, GlindKaiAffinity.SPEC,
                "kaipath-glind-affinity.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, PlanetGravityConfig.SPEC,
                "kaipath-planet-gravity.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, KaiChargePadConfig.SPEC,
                "kaipath-charge-pad.toml");
        KaiChargePads.register(modBus);
        KaiMentorRegistry.register(modBus);
        KaiMusicDiscs.SOUNDS.register(modBus);
        KaiMusicDiscs.ITEMS.register(modBus);
        // Keep client-only handlers behind the physical-client branch.
        DistExecutor.safeRunWhenOn(Dist.CLIENT,
                () -> (DistExecutor.SafeRunnable & Serializable) UltraUiBridge::bootstrap);
    }
}
