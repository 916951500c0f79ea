package com.alviren.kaipath;

import net.minecraft.server.level.ServerPlayer;

/** Hook that resets Kai progress after a committed prestige reset. */
public final class OverhaulPrestigeCompat {
    private OverhaulPrestigeCompat() {}

    public static void prestigeCommitted(ServerPlayer player) {
        // Called only after a prestige reset has been committed.
        KaiService.resetForPrestige(player);
    }
}
