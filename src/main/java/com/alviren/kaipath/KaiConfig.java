package com.alviren.kaipath;

import net.minecraft.server.level.ServerPlayer;

/**
 * Rank-dependent reads of the admin tuning stored in {@link KaiSavedData}.
 */
public final class KaiConfig {

  private KaiConfig() {}

  // ---------------- capacity & regen ----------------

  public static int cap(KaiSavedData d, KaiRank r) {
    // Ranks other than the three listed get a capacity of 0.
    return switch (r) {
      case SUPREME_KAI -> d.supremeEnergyCap();
      case TRAINING -> d.trainingEnergyCap();
      case CANDIDATE -> d.candidateEnergyCap();
      default -> 0;
    };
  }

  /**
   * Energy capacity after Glind-Kai affinity, boosted by the shared energy pool for a bonded
   * Supreme Kai whose Destroyer is online.
   */
  public static int effectiveCap(ServerPlayer p, KaiSavedData d, KaiRank r) {
        int cap = cap(d, r);
        // Affinity is applied first, so the shared-pool boost scales the affinity-adjusted
        // capacity.
        cap = GlindKaiAffinity.capacity(p, r, cap);
        if (r == KaiRank.SUPREME_KAI && d.sharedFateBoosts()) {
            var k = KaiService.profile(p);
            // All three conditions are required: boosts enabled, bond at or above the threshold
            // (inclusive), and an online Destroyer.
            if (k.divineBond >= d.sharedFateThreshold()
                    && DivineLinkService.onlineDestroyer(p) != null) {
                cap = GlindKaiAffinity.boostCapacity(
                        cap, d.sharedEnergyPoolPercent());
            }
        }
        return cap;
    }

  public static int regen(KaiSavedData d, KaiRank r) {
    // As in cap, unlisted ranks regenerate 0.
    return switch (r) {
      case SUPREME_KAI -> d.supremeRegen();
      case TRAINING -> d.trainingRegen();
      case CANDIDATE -> d.candidateRegen();
      default -> 0;
    };
  }
}
