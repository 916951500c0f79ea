/*
 * One-time client startup that probes UltraUI, logs whether native widgets are available, and then
 * starts the legacy mechanics consumer; LOGGER is public so other classes can share it.
 */
package com.alviren.kaipath.ultra;

import com.alviren.kaipath.ultra.consumers.legacymechanics.LmUltraConsumer;

import net.minecraftforge.fml.loading.FMLEnvironment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class UltraUiBridge {
    public static final Logger LOGGER = LogManager.getLogger("KaiPath/UltraUi");
    private static boolean bootstrapped;

    private UltraUiBridge() {
    }

    public static void bootstrap() {
        // On a non-client dist this returns before the flag is set.
        if (bootstrapped || !FMLEnvironment.dist.isClient()) {
            return;
        }
        // The flag is set before probing, so a failure later in this method is not retried by
        // another call.
        bootstrapped = true;
        UltraUiAccess.probe();
        LOGGER.info("[kaipath] Ultra UI bridge ready (native widgets available={})",
                UltraUiAccess.isAvailable());
        LmUltraConsumer.bootstrap();
    }

    /** Same as {@link #bootstrap()}. */
    public static void bootstrapClientOnly() {
        bootstrap();
    }
}
