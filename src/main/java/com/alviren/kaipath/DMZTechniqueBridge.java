/*
 * Grants and revokes four kai techniques in a player's DMZ technique set. Each grant builds a
 * KiAttackData only when its id is not yet unlocked, using a small-ball heal with zero base and TP
 * cost and per-technique size, cast time and cooldown. It computes the derived values, unlocks the
 * technique, then equips it into the first empty slot. Every grant and the revoke end by sending
 * ProgressionSyncS2C to the player, even when nothing changed. If the stats capability is absent,
 * nothing happens and no sync is sent.
 */
package com.alviren.kaipath;

import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.network.S2C.ProgressionSyncS2C;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.techniques.KiAttackData;
import com.dragonminez.common.stats.techniques.Techniques;

import net.minecraft.server.level.ServerPlayer;

public final class DMZTechniqueBridge {
  /**
   * Grants check these exact strings and the revoke removes by them, so a technique saved under
   * any other string would not be found by them.
   */
  public static final String KAI_KAI_ID = "kaipath_kai_kai";
  public static final String CREATION_ID = "kaipath_creation";
  public static final String RESTORATION_ID = "kaipath_preservation";
  public static final String BALANCE_ID = "kaipath_balance";

  private DMZTechniqueBridge() {}

  public static void grantRestoration(ServerPlayer p) {
    p.getCapability(StatsCapability.INSTANCE)
        .ifPresent(
            stats -> {
              Techniques techniques = stats.getTechniques();
              // The id check makes repeated grants harmless: an unlocked technique is neither
              // rebuilt nor equipped a second time.
              if (!techniques.getUnlockedTechniques().containsKey(RESTORATION_ID)) {
                KiAttackData technique = new KiAttackData();
                technique.setId(RESTORATION_ID);
                technique.setName("Restoration");
                technique.setAuthor("Old Kai");
                technique.setKiType(KiAttackData.KiType.SMALL_BALL);
                technique.setUtility(KiAttackData.Utility.HEAL);
                technique.setDamageMultiplier(0.1f);
                technique.setSpeed(0.1f);
                technique.setSize(0.5f);
                technique.setArmorPenetration(0);
                technique.setBaseCost(0);
                technique.setCastTime(2);
                technique.setCooldown(100);
                technique.setTpCost(0f);
                technique.setAnimation("");
                // Runs after every base setter and before unlocking, so the stored technique
                // carries values derived from the final stats.
                technique.calculateDerivedValues();
                techniques.unlockTechnique(technique);
                // Only the first null or empty slot is filled; if every slot is taken, the
                // technique stays unlocked but unequipped.
                String[] slots = techniques.getEquippedSlots();
                for (int i = 0; i < slots.length; i++)
                  if (slots[i] == null || slots[i].isEmpty()) {
                    techniques.equipTechnique(i, RESTORATION_ID);
                    break;
                  }
              } else {
                // Older saves may carry a different display name for this id
                techniques.getUnlockedTechniques().get(RESTORATION_ID).setName("Restoration");
              }
              // Sent on both branches, so the client also sees the rename of an existing entry.
              NetworkHandler.sendToPlayer(new ProgressionSyncS2C(p), p);
            });
  }

  public static void grantBalance(ServerPlayer p) {
    p.getCapability(StatsCapability.INSTANCE)
        .ifPresent(
            stats -> {
              Techniques techniques = stats.getTechniques();
              // Unlike grantRestoration, an existing entry is left as it is and its name is not
              // reset.
              if (!techniques.getUnlockedTechniques().containsKey(BALANCE_ID)) {
                KiAttackData technique = new KiAttackData();
                technique.setId(BALANCE_ID);
                technique.setName("Balance");
                technique.setAuthor("Old Kai");
                technique.setKiType(KiAttackData.KiType.SMALL_BALL);
                technique.setUtility(KiAttackData.Utility.HEAL);
                technique.setDamageMultiplier(0.1f);
                technique.setSpeed(0.1f);
                // Balance is the heaviest of the four: size 1 against 0.5, cast time 5 and
                // cooldown 600, compared with 2 and 100 for Restoration.
                technique.setSize(1f);
                technique.setArmorPenetration(0);
                technique.setBaseCost(0);
                technique.setCastTime(5);
                technique.setCooldown(600);
                technique.setTpCost(0f);
                technique.setAnimation("");
                technique.calculateDerivedValues();
                techniques.unlockTechnique(technique);
                String[] slots = techniques.getEquippedSlots();
                for (int i = 0; i < slots.length; i++)
                  if (slots[i] == null || slots[i].isEmpty()) {
                    techniques.equipTechnique(i, BALANCE_ID);
                    break;
                  }
              }
              NetworkHandler.sendToPlayer(new ProgressionSyncS2C(p), p);
            });
  }

  public static void revokeKaiTechniques(ServerPlayer p) {
    p.getCapability(StatsCapability.INSTANCE)
        .ifPresent(
            stats -> {
              Techniques techniques = stats.getTechniques();
              // The technique charge is cleared before removal, and all four ids are removed
              // whether or not they were unlocked.
              techniques.clearTechniqueCharge();
              techniques.removeTechnique(CREATION_ID);
              techniques.removeTechnique(RESTORATION_ID);
              techniques.removeTechnique(BALANCE_ID);
              techniques.removeTechnique(KAI_KAI_ID);
              NetworkHandler.sendToPlayer(new ProgressionSyncS2C(p), p);
            });
  }

  public static void grantKaiKai(ServerPlayer p) {
    p.getCapability(StatsCapability.INSTANCE)
        .ifPresent(
            stats -> {
              Techniques techniques = stats.getTechniques();
              if (!techniques.getUnlockedTechniques().containsKey(KAI_KAI_ID)) {
                KiAttackData technique = new KiAttackData();
                technique.setId(KAI_KAI_ID);
                technique.setName("Kai Kai");
                technique.setAuthor("Old Kai");
                technique.setKiType(KiAttackData.KiType.SMALL_BALL);
                technique.setUtility(KiAttackData.Utility.HEAL);
                technique.setDamageMultiplier(0.1f);
                technique.setSpeed(0.1f);
                technique.setSize(0.5f);
                technique.setArmorPenetration(0);
                technique.setBaseCost(0);
                // Kai Kai and Creation share the same numbers: cast time 1 and cooldown 20.
                technique.setCastTime(1);
                technique.setCooldown(20);
                technique.setTpCost(0f);
                technique.setAnimation("");
                technique.calculateDerivedValues();
                techniques.unlockTechnique(technique);
                String[] slots = techniques.getEquippedSlots();
                for (int i = 0; i < slots.length; i++)
                  if (slots[i] == null || slots[i].isEmpty()) {
                    techniques.equipTechnique(i, KAI_KAI_ID);
                    break;
                  }
              }
              NetworkHandler.sendToPlayer(new ProgressionSyncS2C(p), p);
            });
  }

  public static void grantCreation(ServerPlayer p) {
    p.getCapability(StatsCapability.INSTANCE)
        .ifPresent(
            stats -> {
              Techniques techniques = stats.getTechniques();
              boolean newlyCreated = false;

              if (!techniques.getUnlockedTechniques().containsKey(CREATION_ID)) {
                newlyCreated = true;

                KiAttackData creation = new KiAttackData();
                creation.setId(CREATION_ID);
                creation.setName("Creation");
                creation.setAuthor("Old Kai");
                creation.setKiType(KiAttackData.KiType.SMALL_BALL);
                creation.setUtility(KiAttackData.Utility.HEAL);
                creation.setDamageMultiplier(0.1f);
                creation.setSpeed(0.1f);
                creation.setSize(0.5f);
                creation.setArmorPenetration(0);
                creation.setBaseCost(0);
                creation.setCastTime(1);
                creation.setCooldown(20);
                creation.setTpCost(0f);
                creation.setAnimation("");
                creation.calculateDerivedValues();

                techniques.unlockTechnique(creation);

                String[] slots = techniques.getEquippedSlots();
                for (int i = 0; i < slots.length; i++)
                  if (slots[i] == null || slots[i].isEmpty()) {
                    techniques.equipTechnique(i, CREATION_ID);
                    break;
                  }
              }
              NetworkHandler.sendToPlayer(new ProgressionSyncS2C(p), p);
            });
  }
}
