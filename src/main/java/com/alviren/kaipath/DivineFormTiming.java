/*
 * Turns raw tick counts into whole elapsed seconds for form duration and whole 100-tick periods
 * for mastery, carrying leftover ticks in the record so none are lost between calls. Callers keep
 * the returned next state and pass it back to advance(); masteryAfter() and multiplier() turn
 * periods and mastery into values.
 */
package com.alviren.kaipath;

/** Lossless elapsed-second continuation for divine-form duration and mastery gain */
public record DivineFormTiming(int lastTick, int drainRemainder, int masteryRemainder) {
    public record Step(DivineFormTiming next, int seconds, int masteryPeriods) {}

    public static DivineFormTiming start(int tick) {
        return new DivineFormTiming(tick, 0, 0);
    }

    public Step advance(int currentTick) {
        int ticks = currentTick - lastTick;
        // A tick count that has not moved or went backwards returns this state unchanged, so no
        // time is counted twice.
        if (ticks <= 0) return new Step(this, 0, 0);

        // Widened to long before adding; e.g. remainders 15 and 90 with 30 new ticks give 45 and
        // 120, so 2 seconds and 1 period, keeping 5 and 20.
        long drain = drainRemainder + (long) ticks;
        long mastery = masteryRemainder + (long) ticks;
        return new Step(
                new DivineFormTiming(currentTick, (int) (drain % 20L), (int) (mastery % 100L)),
                (int) (drain / 20L),
                (int) (mastery / 100L)
        );
    }

    public static double masteryGain(int periods, int secondsToMaster) {
        // A 100-tick period is five 20-tick seconds, so 500/secondsToMaster per period reaches 100
        // after secondsToMaster seconds; e.g. 250 gives 2 per period.
        return secondsToMaster <= 0 || periods <= 0 ? 0D : 500D * periods / secondsToMaster;
    }

    public static double masteryAfter(double current, int periods, int secondsToMaster) {
        double safe = Double.isFinite(current) ? current : 0D;
        double after = Math.max(0D, Math.min(100D, safe)) + masteryGain(periods, secondsToMaster);
        // Anything at or above the threshold, including a gain past 100, snaps to exactly 100, so
        // mastery never ends at 99.9999 or above 100.
        return after >= 99.999999999D ? 100D : after;
    }

    public static double multiplier(double base, double mastered, double mastery) {
        double safe = Double.isFinite(mastery) ? mastery : 0D;
        // Linear blend from base at mastery 0 to mastered at 100; e.g. base 1.5, mastered 2.0 and
        // mastery 50 give 1.75.
        return base + (mastered - base) * Math.max(0D, Math.min(1D, safe / 100D));
    }
}
