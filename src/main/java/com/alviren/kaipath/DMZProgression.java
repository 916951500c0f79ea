/*
 * Checks through the DMZ stats capability whether a player has completed quest 35 of the
 * "buu_saga" saga, and turns spent creation energy into training points. creationTpReward is the
 * pure calculation, and awardCreationTp feeds it the multiplier and toggle from KaiSavedData
 * before adding the result to the player's resources.
 */
package com.alviren.kaipath;

import com.dragonminez.common.quest.PlayerQuestData;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsProvider;

import net.minecraft.server.level.ServerPlayer;

public final class DMZProgression {
  private static final String BUU_SAGA = "buu_saga";
  private static final int BUU_SAGA_FINAL_QUEST = 35;

  private DMZProgression() {}

  public static boolean hasCompletedBuuSaga(ServerPlayer player) {
    // A missing stats capability and null quest data both give false.
    return StatsProvider.get(StatsCapability.INSTANCE, player)
        .map(
            stats -> {
              PlayerQuestData quests = stats.getPlayerQuestData();
              return quests != null
                  && quests.isQuestCompleted(
                      PlayerQuestData.sagaQuestKey(BUU_SAGA, BUU_SAGA_FINAL_QUEST));
            })
        .orElse(false);
  }

  public static int creationTpReward(long energySpent, int multiplier, boolean enabled) {
    if (!enabled || energySpent <= 0L || multiplier <= 0) return 0;
    // Clamps instead of wrapping: with multiplier 1000 the limit is 2147483, so energySpent
    // 2147484 would give 2,147,484,000, which is past the int range, and the result becomes
    // Integer.MAX_VALUE.
    if (energySpent > (long) Integer.MAX_VALUE / multiplier) return Integer.MAX_VALUE;
    return (int) (energySpent * multiplier);
  }

  public static int awardCreationTp(
      ServerPlayer player, KaiSavedData config, long energySpent) {
    int reward =
        creationTpReward(
            energySpent,
            config.creationTpMultiplier(),
            config.creationTpRewards());
    // Zero covers disabled rewards, nothing spent or a non-positive multiplier, so the capability
    // lookup is skipped.
    if (reward == 0) return 0;
    // Returns 0 when the capability is absent, so the result is the number of points actually
    // added.
    return StatsProvider.get(StatsCapability.INSTANCE, player)
        .map(
            stats -> {
              stats.getResources().addTrainingPoints(reward, true);
              return reward;
            })
        .orElse(0);
  }
}
