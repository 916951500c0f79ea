/*
 * Grants Kai ranks that hold Creation Energy a Glind bonus to Creation Energy capacity,
 * regeneration and Creation success, with the bonuses set in its own ForgeConfigSpec. The
 * per-player check active combines the config switch, the rank and DMZ's Glind racial state.
 * capacity and creationChance apply the matching pure helper only when that check passes. The
 * regeneration bonus keeps a sub-unit remainder on the KaiProfile between calls, so each
 * regeneration step has to go through regenerate with the same profile to keep fractions. status
 * renders the current values as chat text.
 */
package com.alviren.kaipath;

import com.dragonminez.common.racial.impl.GlindDivinity;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsProvider;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeConfigSpec;

public final class GlindKaiAffinity {

    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue ENABLED;
    public static final ForgeConfigSpec.IntValue CAPACITY_PERCENT;
    public static final ForgeConfigSpec.IntValue REGEN_PERCENT;
    public static final ForgeConfigSpec.IntValue CREATION_POINTS;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        ENABLED = b.comment("Glind proficiency for Candidate, Training and Supreme Kai. Requires DMZ's Glind racial ability to be active.").define("enabled", true);
        CAPACITY_PERCENT = b.comment("Additional Creation Energy capacity, before Shared Fate.").defineInRange("capacityBonusPercent", 25, 0, 1000);
        REGEN_PERCENT = b.comment("Additional Creation Energy regeneration. Fractional gains carry between intervals and restarts.").defineInRange("regenerationBonusPercent", 25, 0, 1000);
        CREATION_POINTS = b.comment("Percentage points added to Creation success after the lifeform-health penalty. Final chance cannot exceed 100%.").defineInRange("creationSuccessBonusPoints", 10, 0, 100);
        SPEC = b.build();
    }

    private GlindKaiAffinity() {}

    /**
     * True only when all three conditions hold; active always passes nativeGlind as true and
     * checks the racial ability separately through the stats capability.
     */
    public static boolean eligible(KaiRank rank, boolean enabled, boolean nativeGlind) {
        return enabled && nativeGlind && rank.hasCreationEnergy();
    }

    public static boolean active(Player player, KaiRank rank) {
        // SPEC.isLoaded() is checked before ENABLED.get(), so the method returns false instead of
        // reading an unloaded config; a null player or a player without the stats capability also
        // yields false.
        boolean configuredEligibility = player != null && eligible(rank, SPEC.isLoaded() && ENABLED.get(), true);
        return configuredEligibility
                && StatsProvider.get(StatsCapability.INSTANCE, player)
                .map(data -> GlindDivinity.isActive(data)).orElse(false);
    }

    public static int boostCapacity(int base, int percent) {
        // Computed in long so large bases cannot overflow before the clamp, and negative inputs
        // count as zero: base 200 at 25% gives 200 * 125 / 100 = 250, with the division
        // truncating.
        long bonus = (long) Math.max(0, base) * (100L + Math.max(0, percent)) / 100L;
        return (int) Math.min(Integer.MAX_VALUE, bonus);
    }

    public static int capacity(Player player, KaiRank rank, int base) {
        return active(player, rank) ? boostCapacity(base, CAPACITY_PERCENT.get()) : base;
    }

    public static double successChance(double base, int points) {
        // Points become a fraction added to base, and the sum is clamped to [0, 1]: base 0.85 with
        // 10 points gives 0.95, while base 0.95 gives 1.0.
        return Math.max(0.0, Math.min(1.0, base + Math.max(0, points) / 100.0));
    }

    public static double creationChance(Player player, KaiRank rank, double base) {
        return active(player, rank) ? successChance(base, CREATION_POINTS.get()) : base;
    }

    public static int regenerate(KaiProfile profile, int base, boolean active, int percent) {
        // Any inactive or zero case discards the carried remainder, so a paused bonus starts again
        // from whole units.
        if (!active || base <= 0 || percent <= 0) {
            profile.glindRegenRemainder = 0;
            return Math.max(0, base);
        }
        // Works in hundredths and adds the stored remainder: base 3 at 25% gives total 375,
        // returns 3 and keeps 75; the next call gives 450, returns 4 and keeps 50.
        long total = (long) Math.max(0, base) * (100L + Math.max(0, percent)) + profile.glindRegenRemainder;
        profile.glindRegenRemainder = (int) (total % 100L);
        return (int) Math.min(Integer.MAX_VALUE, total / 100L);
    }

    public static String status(ServerPlayer player) {
        KaiRank rank = KaiService.profile(player).rank;
        if (!active(player, rank)) return "Glind Kai Affinity: inactive. Requires a legitimate Kai rank, enabled affinity, and DMZ's active Glind racial ability.";
        return "Glind Kai Affinity: +" + CAPACITY_PERCENT.get() + "% Creation Energy capacity, +" + REGEN_PERCENT.get() + "% regeneration, +" + CREATION_POINTS.get() + " percentage points Creation success (maximum 100%).";
    }
}
