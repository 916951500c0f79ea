/*
 * Runs meditation-based teaching on each pass where the server's m_129921_() value is a multiple
 * of 20. Meditating players who hold the Supreme Kai rank or are Gods of Destruction become
 * teachers. Every meditating player with a created character who is in range of them gains
 * progress: Kai teachers raise the student's Potential Unlock level, and Destroyer teachers add
 * mastery to a god form picked by GodFormResolver. Progress builds up in MeditationTrainingData
 * until advance, given the teacher count, reports a reward. status rebuilds the same teacher view
 * for one player to produce readable report lines.
 */
package com.alviren.kaipath;

import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.network.S2C.ProgressionSyncS2C;
import com.dragonminez.common.network.S2C.StatsSyncS2C;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.extras.FormMasteries;
import com.dragonminez.common.stats.skills.Skills;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Server-side Living World meditation schools for Potential Unlock and God-form Mastery. */
public final class MeditationTrainingService {
    /**
     * Skill id used to read and write skill levels, and also used as the progress key for
     * Potential Unlock.
     */
    public static final String POTENTIAL = "potentialunlock";

    /**
     * Snapshot of a teacher taken before any training in the pass, so every student is judged
     * against the same positions and levels; meditating is true wherever a Teacher is built here.
     */
    private record Teacher(java.util.UUID player, Object dimension, Vec3 position, KaiRank kai,
                           com.dmzultra.host.DestroyerHost.Rank god, int potential, boolean meditating) {}

    private MeditationTrainingService() {}

    public static void tick(MinecraftServer server) {
        // Skips the whole pass unless the m_129921_() value is a multiple of 20 and the Living
        // World meditation hook is ready.
        if (server.m_129921_() % 20 != 0 || !LivingWorldMeditationCompat.ready()) return;
        MeditationTrainingData data = MeditationTrainingData.get(server.m_129783_());
        MeditationTrainingData.Settings settings = data.settings();
        // With both kinds of teaching disabled there is nothing to train, so no player is scanned.
        if (!settings.potential() && !settings.mastery()) return;
        List<Teacher> teachers = new ArrayList<>();
        Map<java.util.UUID, StatsData> statsByPlayer = new HashMap<>();
        Map<java.util.UUID, Boolean> meditatingByPlayer = new HashMap<>();
        // First pass caches stats and meditation state per UUID so the second pass does not query
        // them again; players failing m_6084_(), players with m_5833_() and players without a
        // created character stay out of both maps, so they are never students.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (!player.m_6084_() || player.m_5833_()) continue;
            StatsData stats = player.getCapability(StatsCapability.INSTANCE).orElse(null);
            if (!characterReady(stats)) continue;
            statsByPlayer.put(player.m_20148_(), stats);
            boolean meditating = LivingWorldMeditationCompat.isMeditating(player);
            meditatingByPlayer.put(player.m_20148_(), meditating);
            if (!meditating) continue;
            KaiRank kai = KaiService.profile(player).rank;
            var god = UltraDestroyerCompat.isGodOfDestruction(player)
                ? com.dmzultra.host.DestroyerHost.Rank.DESTROYER
                : com.dmzultra.host.DestroyerHost.Rank.NONE;
            // Only Supreme Kais and Destroyers are recorded as teachers here; their own Potential
            // Unlock level is captured because kaiTeacher compares it with each student's level.
            if (kai == KaiRank.SUPREME_KAI || god == com.dmzultra.host.DestroyerHost.Rank.DESTROYER) {
                teachers.add(new Teacher(player.m_20148_(), player.m_284548_(), player.m_20182_(), kai, god,
                    stats.getSkills().getSkillLevel(POTENTIAL), true));
            }
        }
        // Second pass: a player is a student only if cached in the first pass and meditating, and
        // both kinds of training can run for the same student in one pass.
        for (ServerPlayer student : server.m_6846_().m_11314_()) {
            StatsData stats = statsByPlayer.get(student.m_20148_());
            if (stats == null || !meditatingByPlayer.getOrDefault(student.m_20148_(), false)) continue;
            List<Teacher> nearby = nearby(student, teachers, settings.radius());
            if (settings.potential()) trainPotential(student, stats, nearby, data);
            if (settings.mastery()) trainMastery(student, stats, nearby, data);
        }
    }

    /**
     * A null capability and an uncreated character both count as not ready.
     */
    private static boolean characterReady(StatsData stats) {
        return stats != null && stats.getStatus().isHasCreatedCharacter();
    }

    /**
     * MeditationTrainingRules.nearby gets whether the student is this teacher, whether both share
     * the same m_284548_() object, and the m_82557_ value between their positions, so it alone
     * decides self-teaching and range.
     */
    private static List<Teacher> nearby(ServerPlayer player, List<Teacher> teachers, int radius) {
        return teachers.stream().filter(teacher -> MeditationTrainingRules.nearby(
            player.m_20148_().equals(teacher.player), player.m_284548_() == teacher.dimension,
            player.m_20182_().m_82557_(teacher.position), radius)).toList();
    }

    /**
     * Keeps only teachers that kaiTeacher accepts for the student's level and passes their
     * Potential Unlock levels to potentialLesson, which returns the teacher count and the teaching
     * cap.
     */
    private static MeditationTrainingRules.Lesson potentialLesson(int level, int maximum, List<Teacher> nearby) {
        return MeditationTrainingRules.potentialLesson(level, maximum, nearby.stream().filter(teacher ->
            MeditationTrainingRules.kaiTeacher(teacher.kai, teacher.meditating, teacher.potential, level))
            .map(Teacher::potential).toList());
    }

    /**
     * Highest level that can be trained for this race: 0 when the skills config is missing, the
     * race may not learn the skill, or there is no cost list; otherwise the size of the cost list
     * capped at 30, so 12 costs give 12 and 40 give 30.
     */
    private static int potentialMaximum(StatsData stats) {
        var config = ConfigManager.getSkillsConfig();
        if (config == null || !config.isSkillAllowedForRace(POTENTIAL, stats.getCharacter().getRaceName())) return 0;
        var costs = config.getSkillCosts(POTENTIAL);
        return costs == null || costs.getCosts() == null ? 0 : Math.min(30, costs.getCosts().size());
    }

    private static void trainPotential(ServerPlayer player, StatsData stats, List<Teacher> nearby,
                                       MeditationTrainingData data) {
        Skills skills = stats.getSkills();
        int level = skills.getSkillLevel(POTENTIAL);
        int maximum = potentialMaximum(stats);
        // Also stops when the maximum is 0, so races that may not learn the skill never start
        // progress.
        if (level >= maximum) return;
        MeditationTrainingRules.Lesson lesson = potentialLesson(level, maximum, nearby);
        // A lesson needs at least one teacher and a cap above the student's level, and that cap
        // comes from the teachers' own levels.
        if (lesson.teachers() == 0 || lesson.potentialCap() <= level) return;
        // Progress is keyed by player, skill and current level, so reaching a new level starts a
        // separate entry.
        MeditationTrainingData.Progress progress = data.progress(player.m_20148_(), POTENTIAL, level);
        if (progress.advance(lesson.teachers(), data.settings().potentialTicks())) {
            skills.registerDefaultSkill(POTENTIAL, maximum);
            // Level rises by one but never past the cap: level 4 with cap 5 becomes 5, and the
            // progress entry learns whether that cap is now reached.
            skills.setSkillLevel(POTENTIAL, Math.min(level + 1, lesson.potentialCap()));
            int result = skills.getSkillLevel(POTENTIAL);
            progress.upgraded(result, result >= lesson.potentialCap());
            // The client sync and the chat message happen only when the re-read level actually
            // rose.
            if (result > level) {
                NetworkHandler.sendToPlayer(new ProgressionSyncS2C(player), player);
                KaiService.msg(player, "Supreme Kai meditation training: Potential Unlock upgraded to level " + result + ".");
            }
        }
        // m_77762_() runs after every advance call, not only after a reward.
        data.m_77762_();
    }

    /**
     * Picks the god form to train from the race's forms and all stack forms; a form type counts as
     * allowed only when the skills config exists and permits it for the race, and the data's
     * per-race override is passed along.
     */
    public static GodFormResolver.Resolution godForm(StatsData stats, MeditationTrainingData data) {
        String race = stats.getCharacter().getRaceName();
        var skills = ConfigManager.getSkillsConfig();
        return GodFormResolver.resolve(race, ConfigManager.getAllFormsForRace(race),
            ConfigManager.getAllStackForms(),
            type -> skills != null && skills.isSkillAllowedForRace(type, race),
            data.override(race));
    }

    /**
     * Stack targets read and write the stack-form mastery table, and all other targets use the
     * regular one.
     */
    private static FormMasteries masteries(StatsData stats, GodFormResolver.Target target) {
        return target.stack() ? stats.getCharacter().getStackFormMasteries() : stats.getCharacter().getFormMasteries();
    }

    private static void trainMastery(ServerPlayer player, StatsData stats, List<Teacher> nearby,
                                     MeditationTrainingData data) {
        // Counts nearby Destroyer teachers that godTeacher accepts; this count is the teacher
        // number handed to advance.
        int gods = (int) nearby.stream().filter(teacher -> MeditationTrainingRules.godTeacher(teacher.god, teacher.meditating, true)).count();
        if (gods == 0) return;
        GodFormResolver.Target target = godForm(stats, data).target();
        if (target == null) return;
        FormMasteries masteryData = masteries(stats, target);
        double before = masteryData.getMastery(target.group(), target.form());
        // NaN or infinite mastery stops training, and so does mastery already at the target's
        // maximum.
        if (!Double.isFinite(before) || before >= target.maximum()) return;
        // Mastery progress uses the target's own key with level -1, since mastery has no levels.
        MeditationTrainingData.Progress progress = data.progress(player.m_20148_(), target.progressKey(), -1);
        if (progress.advance(gods, data.settings().masteryTicks())) {
            // Adds masteryAmount with the target's maximum as bound, and marks the entry completed
            // once mastery reaches that maximum.
            masteryData.addMastery(target.group(), target.form(), data.settings().masteryAmount(), target.maximum());
            double after = masteryData.getMastery(target.group(), target.form());
            if (after >= target.maximum()) progress.completed();
            if (after > before) {
                // Stats go to the player and to those tracking them; the message shows gain and
                // total to three decimals, so 0.250 rising to 0.500 of 1.000 reads +0.250
                // (0.500/1.000).
                NetworkHandler.sendToTrackingEntityAndSelf(new StatsSyncS2C(player), player);
                KaiService.msg(player, String.format(Locale.ROOT,
                    "Destroyer meditation training: %s mastery +%.3f (%.3f/%.3f).",
                    target.form(), after - before, after, target.maximum()));
            }
        }
        data.m_77762_();
    }

    /**
     * Builds report lines for one player without changing any progress; an unavailable meditation
     * hook or an unready character returns a single line.
     */
    public static List<String> status(ServerPlayer player) {
        MeditationTrainingData data = MeditationTrainingData.get(player.m_284548_());
        MeditationTrainingData.Settings settings = data.settings();
        List<String> lines = new ArrayList<>();
        if (!LivingWorldMeditationCompat.ready()) {
            lines.add("Living World meditation is unavailable or disabled.");
            return lines;
        }
        StatsData stats = player.getCapability(StatsCapability.INSTANCE).orElse(null);
        if (!characterReady(stats)) {
            lines.add("Your DMZ character is not ready.");
            return lines;
        }
        List<Teacher> teachers = new ArrayList<>();
        // Unlike tick, this collects every meditating ready player, the asking player included;
        // the rank filtering happens later, in potentialLesson and in the Destroyer count.
        for (ServerPlayer other : player.f_8924_.m_6846_().m_11314_()) {
            if (!other.m_6084_() || other.m_5833_() || !LivingWorldMeditationCompat.isMeditating(other)) continue;
            StatsData otherStats = other.getCapability(StatsCapability.INSTANCE).orElse(null);
            if (!characterReady(otherStats)) continue;
            teachers.add(new Teacher(other.m_20148_(), other.m_284548_(), other.m_20182_(), KaiService.profile(other).rank,
                UltraDestroyerCompat.isGodOfDestruction(other) ? com.dmzultra.host.DestroyerHost.Rank.DESTROYER : com.dmzultra.host.DestroyerHost.Rank.NONE,
                otherStats.getSkills().getSkillLevel(POTENTIAL), true));
        }
        // Applies the same radius filter that tick uses.
        teachers = nearby(player, teachers, settings.radius());
        int potential = stats.getSkills().getSkillLevel(POTENTIAL);
        MeditationTrainingRules.Lesson lesson = potentialLesson(potential, potentialMaximum(stats), teachers);
        lines.add("Teaching radius: " + settings.radius() + " blocks. Partial progress is saved.");
        lines.add("Potential Unlock: level " + potential + " | teachers " + lesson.teachers()
            + " | current teaching cap " + lesson.potentialCap() + " | "
            + (settings.potential() ? percent(data.work(player.m_20148_(), POTENTIAL, potential), settings.potentialTicks()) : "disabled"));
        // The report is built whether or not the player meditates, but training needs meditation,
        // so a pause notice is added.
        if (settings.potential() && !LivingWorldMeditationCompat.isMeditating(player)) {
            lines.add("Potential Unlock teaching is paused: you must also meditate.");
        }
        var resolution = godForm(stats, data);
        if (resolution.target() == null) {
            lines.add("God-form mastery: " + resolution.reason());
        } else {
            var target = resolution.target();
            // Counts Destroyers by rank alone, without calling godTeacher.
            int gods = (int) teachers.stream().filter(teacher -> teacher.god == com.dmzultra.host.DestroyerHost.Rank.DESTROYER).count();
            lines.add(String.format(Locale.ROOT, "God form: %s | mastery %.3f/%.3f | teachers %d | %s",
                target.description(), masteries(stats, target).getMastery(target.group(), target.form()),
                target.maximum(), gods, settings.mastery()
                    ? percent(data.work(player.m_20148_(), target.progressKey(), -1), settings.masteryTicks())
                    : "disabled"));
            if (!LivingWorldMeditationCompat.isMeditating(player)) {
                lines.add("God-form teaching is paused: you must also meditate.");
            }
        }
        return lines;
    }

    /**
     * Gives work as a share of the threshold, capped at 100: work 150 of 600 gives 25.0%, and 700
     * of 600 gives 100.0%.
     */
    private static String percent(long work, long threshold) {
        return String.format(Locale.ROOT, "%.1f%% toward next reward", Math.min(100D, work * 100D / threshold));
    }
}
