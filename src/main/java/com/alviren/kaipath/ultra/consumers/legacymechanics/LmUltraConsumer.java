/*
 * One-time, client-only setup. It always runs partner discovery, then registers the default
 * screens and the client channel only when neither the legacymechanics nor the
 * legacymechanicsultra mod is loaded.
 */
package com.alviren.kaipath.ultra.consumers.legacymechanics;

import com.alviren.kaipath.ultra.UltraUiBridge;
import com.alviren.kaipath.ultra.consumers.UltraGuiPartners;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class LmUltraConsumer {

    private static boolean bootstrapped;

    private LmUltraConsumer() {}

    public static void bootstrap() {
        if (bootstrapped || !FMLEnvironment.dist.isClient()) {
            return;
        }
        // Set before the work runs, so an exception in a later step does not lead to a retry on
        // the next call.
        bootstrapped = true;
        UltraGuiPartners.discoverAndRegister();
        boolean legacyMechanicsLoaded = ModList.get().isLoaded("legacymechanics")
                || ModList.get().isLoaded("legacymechanicsultra");
        if (legacyMechanicsLoaded) {
            return;
        }
        LmScreens.registerDefaults();
        LmGuiNetwork.registerClient();
        UltraUiBridge.LOGGER.info("[kaipath] Optional LegacyMechanics Ultra GUI consumer ready");
    }
}
