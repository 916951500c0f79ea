package com.alviren.kaipath;

import com.dmzultra.divine.path.DestroyerPath;

import net.minecraft.server.level.ServerPlayer;

/**
 * Tick hooks applying Ultra divine-path effects.
 */
public final class UltraTickCompat {
    private UltraTickCompat() {}

    /**
     * Adds Destroyer energy regeneration when the linked Supreme Kai's divine bond meets the configured threshold.
     */
    public static void sharedFateEnergy(ServerPlayer player, KaiSavedData data) {
        if (!data.sharedFateBoosts() || !UltraDestroyerCompat.activeDestroyer(player)) return;
        KaiProfile supreme = DivineLinkService.supremeProfile(player);
        // A missing link (null supreme profile) and a bond below the threshold both skip
        // regeneration.
        if (supreme == null || supreme.divineBond < data.sharedFateThreshold()) return;
        int cap = DestroyerPath.INSTANCE.energyCap(player);
        // This step is 1/40 of the cap, with a floor of 1 so small caps still regenerate.
        int tick = Math.max(1, cap / 40);
        // The percentage is applied with rounding up. Example: cap 1000 gives step 25; at 50% that
        // is (1250+99)/100 = 13.
        DestroyerPath.INSTANCE.giveEnergy(player, Math.max(1, (tick * data.sharedEnergyRegenPercent() + 99) / 100));
    }
}
