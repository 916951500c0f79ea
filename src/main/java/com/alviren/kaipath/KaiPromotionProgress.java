/*
 * Snapshots the promotion thresholds, either copied from KaiSavedData by from or taken from a
 * fixed set by defaults. Trial checks compare counters against minimums, while the mastery
 * thresholds are bitmasks whose bits must all be set in a player's mask.
 */
package com.alviren.kaipath;

/** Effective promotion requirements. */
public record KaiPromotionProgress(
        int creationTrialRequired,
        int restorationTrialRequired,
        int balanceTrialRequired,
        int restorationMasteryRequired,
        int balanceMasteryRequired,
        int creationHp1,
        int creationHp2,
        int creationHp3,
        boolean appointmentsEnabled) {
    /**
     * appointmentsEnabled is filled from oldKaiFirstSupreme, and the two mastery thresholds come
     * from the saved mask settings.
     */
    public static KaiPromotionProgress from(KaiSavedData data) {
        return new KaiPromotionProgress(data.candidateCreationReq(), data.candidateRestorationReq(), data.candidateBalanceReq(),
                data.restorationMasteryMask(), data.balanceMasteryMask(), data.masteryHp1(), data.masteryHp2(), data.masteryHp3(),
                data.oldKaiFirstSupreme());
    }

    public static KaiPromotionProgress defaults() {
        // Each mastery threshold of 7 sets the low three bits, which means three mastery steps per
        // path.
        return new KaiPromotionProgress(25, 3, 1, 7, 7, 40, 80, 120, true);
    }

    public boolean trialsComplete(int creationTrial, int restorationTrial, int balanceTrial) {
        return creationTrial >= creationTrialRequired
                && restorationTrial >= restorationTrialRequired
                && balanceTrial >= balanceTrialRequired;
    }

    /**
     * The creation mask always needs its low three bits regardless of settings; for example, with
     * restorationMasteryRequired 7, a mask of 5 gives 5 & 7 = 5, which is not 7, so the check
     * fails.
     */
    public boolean masteryComplete(int creationMask, int restorationMask, int balanceMask) {
        return (creationMask & 0b111) == 0b111
                && (restorationMask & restorationMasteryRequired) == restorationMasteryRequired
                && (balanceMask & balanceMasteryRequired) == balanceMasteryRequired;
    }

    /**
     * Counts only the required bits, so a mask of 0b1101 with a requirement of 7 gives 0b101,
     * which is 2.
     */
    public int restorationDone(int mask) {
        return Integer.bitCount(mask & restorationMasteryRequired);
    }

    public int balanceDone(int mask) {
        return Integer.bitCount(mask & balanceMasteryRequired);
    }

    public int restorationTotal() {
        return Integer.bitCount(restorationMasteryRequired);
    }

    public int balanceTotal() {
        return Integer.bitCount(balanceMasteryRequired);
    }
}
