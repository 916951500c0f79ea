/*
 * Pure rule checks for meditation training: who counts as a teacher, whether two players are close
 * enough, and how far a learner's potential may rise.
 */
package com.alviren.kaipath;

import com.dmzultra.host.DestroyerHost;

public final class MeditationTrainingRules {
    private MeditationTrainingRules() { }

    public record Lesson(int teachers, int potentialCap) { }

    public static Lesson potentialLesson(int level, int maximum, Iterable<Integer> teachingLevels) {
        // A learner already at or above the maximum gets no teachers, and the cap is pinned to the
        // maximum.
        if (level >= maximum) return new Lesson(0, maximum);
        int count = 0;
        int cap = level;
        // Only teachers above the learner count, and the cap is the highest such level clamped to
        // the maximum. For example, level 3, maximum 10 and teachers [2, 5, 12] give 2 teachers
        // with cap 10.
        for (int teacherLevel : teachingLevels) {
            if (teacherLevel <= level) continue;
            count++;
            cap = Math.max(cap, Math.min(maximum, teacherLevel));
        }
        return new Lesson(count, cap);
    }

    public static boolean kaiTeacher(KaiRank rank, boolean meditating, int teacherLevel, int learnerLevel) {
        return rank == KaiRank.SUPREME_KAI && meditating && teacherLevel > learnerLevel;
    }

    public static boolean godTeacher(DestroyerHost.Rank rank, boolean teacherMeditating, boolean learnerMeditating) {
        return rank == DestroyerHost.Rank.DESTROYER && teacherMeditating && learnerMeditating;
    }

    public static boolean nearby(boolean samePlayer, boolean sameDimension,
            double distanceSquared, int radius) {
        // Compares squared distance against radius squared computed in double, so a large radius
        // cannot overflow int. NaN or infinite distances never count as near.
        return !samePlayer && sameDimension && Double.isFinite(distanceSquared)
                && distanceSquared <= (double) radius * radius;
    }
}
