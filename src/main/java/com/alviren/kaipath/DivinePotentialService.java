/*
 * Manages a toggled Divine Potential state for a player. tier decides eligibility: 0 for none, 1
 * for Training rank with completed mastery, 2 for Supreme Kai. toggle flips the profile flag.
 * outgoing and incoming turn the tier's configured percent into damage multipliers. drain spends
 * Creation Energy and ends the state at zero, and validate clears the flag once eligibility is
 * lost. Each profile change marks KaiSavedData dirty so it persists.
 */
package com.alviren.kaipath;

import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class DivinePotentialService {
    private DivinePotentialService() {}
    public static boolean hasPotentialUnleashed(ServerPlayer p) {
        return StatsProvider.get(StatsCapability.INSTANCE, p).map(s -> hasPotentialSkill((StatsData) s)).orElse(false);
    }
    /**
     * Returns 0 when the feature is disabled, when stacking is off while a Kai form is active, or
     * when Potential Unleashed is required but missing. Only then is rank checked.
     */
    public static int tier(ServerPlayer p) {
        KaiSavedData data = KaiSavedData.get(p.m_284548_());
        if (!data.divinePotentialEnabled()
                || (!DivinePowerConfig.POTENTIAL_STACKING.get() && DivinePowerService.kaiFormActive(p))) return 0;
        KaiProfile k = KaiService.profile(p);
        if (data.divinePotentialRequiresPU() && !hasPotentialUnleashed(p)) return 0;
        if (k.rank == KaiRank.SUPREME_KAI) return 2;
        return k.rank == KaiRank.TRAINING && k.masteryComplete(KaiSavedData.get(p.m_284548_())) ? 1 : 0;
    }
    public static void toggle(ServerPlayer p) {
        KaiProfile k = KaiService.profile(p); int t=tier(p);
        if (t==0) { p.m_213846_(Component.m_237113_("[Divine Potential] Requires Potential Unleashed and completed Kai mastery.").m_130940_(ChatFormatting.LIGHT_PURPLE)); return; }
        // Activating needs positive Creation Energy, but switching off is allowed at any energy.
        if (!k.divinePotentialActive && k.creationEnergy<=0) { p.m_213846_(Component.m_237113_("Not enough Creation Energy to activate Divine Potential.")); return; }
        k.divinePotentialActive=!k.divinePotentialActive; KaiSavedData.get(p.m_284548_()).dirty(); p.m_213846_(Component.m_237113_("Divine Potential" + (t==2 ? " Unbound" : "") + ": " + (k.divinePotentialActive?"ACTIVE":"OFF")).m_130940_(ChatFormatting.LIGHT_PURPLE));
    }
    /**
     * Tier is rechecked here, so a stale active flag gives no bonus. For example, if percent
     * yields 30, the result is 1.30.
     */
    public static double outgoing(ServerPlayer p) { KaiProfile k=KaiService.profile(p); if (!k.divinePotentialActive) return 1; int t=tier(p); if(t==0) return 1; KaiSavedData d=KaiSavedData.get(p.m_284548_()); return attackMultiplier(t==2?d.unboundDamage():d.divinePotentialDamage(), SharedFateAbilityBoost.active(p)); }
    public static double incoming(ServerPlayer p) { KaiProfile k=KaiService.profile(p); if (!k.divinePotentialActive) return 1; int t=tier(p); if(t==0) return 1; KaiSavedData d=KaiSavedData.get(p.m_284548_()); return defenseMultiplier(t==2?d.unboundReduction():d.divinePotentialReduction(), SharedFateAbilityBoost.active(p)); }
    static double attackMultiplier(int basePercent, boolean sharedFate) {
        return 1.0D + SharedFateAbilityBoost.percent(basePercent, sharedFate) / 100.0D;
    }
    /** Damage reduction is capped at 95%. */
    static double defenseMultiplier(int basePercent, boolean sharedFate) {
        // A percent of 120 is capped to 95, giving 0.05, so the multiplier never drops below 0.05.
        return 1.0D - Math.min(95.0D, SharedFateAbilityBoost.percent(basePercent, sharedFate)) / 100.0D;
    }
    public static void drain(ServerPlayer p) {
        KaiProfile k = KaiService.profile(p);
        if (!k.divinePotentialActive) return;
        KaiSavedData d=KaiSavedData.get(p.m_284548_());
        // Clamped at zero. For example, 3 energy with a drain of 5 gives 0, which ends the state
        // below.
        k.creationEnergy=Math.max(0,k.creationEnergy-d.divinePotentialDrainPerSecond());
        if(k.creationEnergy==0){k.divinePotentialActive=false;p.m_213846_(Component.m_237113_("Divine Potential ended: Creation Energy depleted.").m_130940_(ChatFormatting.LIGHT_PURPLE));}
        d.dirty();
    }
    public static void validate(ServerPlayer p) {
        KaiProfile k = KaiService.profile(p);
        // Only the flag is cleared. Creation Energy is left unchanged.
        if (k.divinePotentialActive && tier(p) == 0) {
            k.divinePotentialActive = false;
            KaiSavedData.get(p.m_284548_()).dirty();
        }
    }
    private static Boolean hasPotentialSkill(StatsData s) {
        // The skill must be present and have a level above zero.
        return s.getSkills().hasSkill("potentialunlock") && s.getSkills().getSkillLevel("potentialunlock") > 0;
    }
}
