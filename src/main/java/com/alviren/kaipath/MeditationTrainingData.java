/*
 * Per-world saved data holding the meditation teaching settings, per-race god-form overrides, and
 * per-player progress counters keyed by a track string. Settings is an immutable record whose
 * constructor clamps every field, so values from commands, packets or NBT all end up in range.
 * Progress accumulates work from the number of teachers, carries any surplus past a threshold, and
 * is discarded when the learner's actual level changes. load and m_7176_ read and write the same
 * NBT layout.
 */
package com.alviren.kaipath;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class MeditationTrainingData extends SavedData {
    private static final String NAME = "kaipath_meditation_training";
    private Settings settings = Settings.defaults();
    /**
     * Maps a player UUID to a track key, then to that track's progress. Callers choose the keys.
     */
    private final Map<UUID, Map<String, Progress>> learners = new HashMap<>();
    /**
     * Keyed by lowercased race. The value is the resolver's description of the chosen god form.
     */
    private final Map<String, String> overrides = new HashMap<>();

    public record Settings(boolean potential, boolean mastery, int radius, int potentialMinutes, int masteryMinutes, double masteryAmount) {
        /**
         * Ranges: radius 1..128, both minute fields 1..1440, and masteryAmount 0.001..100, where
         * NaN or infinity becomes 0.1. For example, radius 0 becomes 1 and masteryAmount 0 becomes
         * 0.001.
         */
        public Settings {
            radius = Math.max(1, Math.min(128, radius));
            potentialMinutes = Math.max(1, Math.min(1440, potentialMinutes));
            masteryMinutes = Math.max(1, Math.min(1440, masteryMinutes));
            masteryAmount = Double.isFinite(masteryAmount) ? Math.max(0.001, Math.min(100D, masteryAmount)) : 0.1D;
        }
        public static Settings defaults() { return new Settings(true, true, 16, 20, 5, 0.1D); }
        /**
         * Converts minutes to ticks at 1200 per minute, so the default 20 minutes is 24000 ticks.
         */
        public long potentialTicks() { return potentialMinutes * 1_200L; }
        public long masteryTicks() { return masteryMinutes * 1_200L; }
        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128379_("Potential", potential); tag.m_128379_("Mastery", mastery); tag.m_128405_("Radius", radius);
            tag.m_128405_("PotentialMinutes", potentialMinutes); tag.m_128405_("MasteryMinutes", masteryMinutes); tag.m_128347_("MasteryAmount", masteryAmount);
            return tag;
        }
        /**
         * A missing boolean reads as true through the "absent or stored" test, and missing numbers
         * fall back to the defaults. An empty tag yields exactly defaults(), and stored values are
         * still clamped by the constructor.
         */
        public static Settings load(CompoundTag tag) {
            Settings defaults = defaults();
            return new Settings(
                !tag.m_128441_("Potential") || tag.m_128471_("Potential"),
                !tag.m_128441_("Mastery") || tag.m_128471_("Mastery"),
                tag.m_128441_("Radius") ? tag.m_128451_("Radius") : defaults.radius,
                tag.m_128441_("PotentialMinutes") ? tag.m_128451_("PotentialMinutes") : defaults.potentialMinutes,
                tag.m_128441_("MasteryMinutes") ? tag.m_128451_("MasteryMinutes") : defaults.masteryMinutes,
                tag.m_128441_("MasteryAmount") ? tag.m_128459_("MasteryAmount") : defaults.masteryAmount);
        }
        /**
         * Non-finite values and unknown keys return this unchanged. Integer fields truncate toward
         * zero before clamping, so radius 12.9 becomes 12 and potential_minutes 0.5 becomes 0,
         * then 1.
         */
        public Settings with(String key, double value) {
            if (!Double.isFinite(value)) return this;
            return switch (key) {
                case "potential" -> new Settings(value != 0, mastery, radius, potentialMinutes, masteryMinutes, masteryAmount);
                case "mastery" -> new Settings(potential, value != 0, radius, potentialMinutes, masteryMinutes, masteryAmount);
                case "radius" -> new Settings(potential, mastery, (int) value, potentialMinutes, masteryMinutes, masteryAmount);
                case "potential_minutes" -> new Settings(potential, mastery, radius, (int) value, masteryMinutes, masteryAmount);
                case "mastery_minutes" -> new Settings(potential, mastery, radius, potentialMinutes, (int) value, masteryAmount);
                case "mastery_amount" -> new Settings(potential, mastery, radius, potentialMinutes, masteryMinutes, value);
                default -> this;
            };
        }
    }

    /**
     * Mutable counter for one learner on one track. The level records which level the accumulated
     * work counts toward.
     */
    public static final class Progress {
        private int level;
        private long work;
        /**
         * Negative saved work is raised to 0, while the level is kept as given.
         */
        public Progress(int level, long work) { this.level = level; this.work = Math.max(0, work); }
        public long work() { return work; }
        public int level() { return level; }
        /**
         * Work toward a different level is discarded when the learner's level changes, so it never
         * carries over to the new level.
         */
        public void align(int actualLevel) { if (level != actualLevel) { level = actualLevel; work = 0; } }
        /**
         * Each call adds 20 per teacher, saturating at Long.MAX_VALUE, and fires at most once per
         * call, keeping the surplus. For example, 2 teachers at work 23980 with threshold 24000
         * reach 24020, return true, and leave 20.
         */
        public boolean advance(int teachers, long threshold) {
            if (teachers <= 0 || threshold <= 0) return false;
            long delta = teachers * 20L;
            work = work > Long.MAX_VALUE - delta ? Long.MAX_VALUE : work + delta;
            if (work < threshold) return false;
            work -= threshold;
            return true;
        }
        /**
         * Surplus work is kept for the next level unless capped is set.
         */
        public void upgraded(int newLevel, boolean capped) { level = newLevel; if (capped) work = 0; }
        public void completed() { work = 0; }
        public CompoundTag save(String key) {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Key", key); tag.m_128405_("Level", level); tag.m_128356_("Work", work); return tag;
        }
    }

    /**
     * Returns the stored instance under NAME, built with load if saved data exists, or a fresh one
     * with defaults.
     */
    public static MeditationTrainingData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(
            MeditationTrainingData::load, MeditationTrainingData::new, NAME);
    }

    public Settings settings() { return settings; }
    /**
     * Marking dirty here, in both override setters and in resetProgress is what gets these changes
     * written on the next save.
     */
    public void settings(Settings settings) { this.settings = settings; m_77762_(); }
    public String override(String race) { return overrides.get(race.toLowerCase(Locale.ROOT)); }
    public void override(String race, String value) {
        String key = race.toLowerCase(Locale.ROOT);
        if (value == null) overrides.remove(key); else overrides.put(key, value);
        m_77762_();
    }
    /**
     * Creates missing entries on demand and realigns them to the learner's current level before
     * returning, so callers always get work for that level.
     */
    public Progress progress(UUID player, String key, int level) {
        Progress progress = learners.computeIfAbsent(player, ignored -> new HashMap<>()).computeIfAbsent(key, ignored -> new Progress(level, 0));
        progress.align(level); return progress;
    }
    /**
     * Read-only lookup: an unknown player or key, or a stored level that differs, yields 0 without
     * creating any entry.
     */
    public long work(UUID player, String key, int level) {
        Progress progress = learners.getOrDefault(player, Map.of()).get(key);
        return progress != null && progress.level == level ? progress.work : 0;
    }
    public void resetProgress(UUID player) { learners.remove(player); m_77762_(); }

    public static MeditationTrainingData load(CompoundTag root) {
        MeditationTrainingData data = new MeditationTrainingData();
        // A missing "Settings" compound gives an empty tag, so old or blank saves load defaults.
        data.settings = Settings.load(root.m_128469_("Settings"));
        CompoundTag overrides = root.m_128469_("GodFormOverrides");
        for (String race : overrides.m_128431_()) data.overrides.put(race, overrides.m_128461_(race));
        // 10 is the compound tag type id
        ListTag learners = root.m_128437_("Learners", 10);
        for (int i = 0; i < learners.size(); i++) {
            // Learners without a stored Player UUID are skipped, and progress entries with blank
            // keys are dropped.
            CompoundTag learner = learners.m_128728_(i); if (!learner.m_128403_("Player")) continue;
            Map<String, Progress> entries = new HashMap<>();
            ListTag progress = learner.m_128437_("Progress", 10);
            for (int j = 0; j < progress.size(); j++) {
                CompoundTag entry = progress.m_128728_(j); String key = entry.m_128461_("Key");
                if (!key.isBlank()) entries.put(key, new Progress(entry.m_128451_("Level"), entry.m_128454_("Work")));
            }
            data.learners.put(learner.m_128342_("Player"), entries);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        root.m_128365_("Settings", settings.save());
        CompoundTag overrides = new CompoundTag(); this.overrides.forEach(overrides::m_128359_); root.m_128365_("GodFormOverrides", overrides);
        ListTag learners = new ListTag();
        this.learners.forEach((player, entries) -> {
            CompoundTag learner = new CompoundTag(); learner.m_128362_("Player", player);
            ListTag progress = new ListTag(); entries.forEach((key, entry) -> progress.add(entry.save(key)));
            learner.m_128365_("Progress", progress); learners.add(learner);
        });
        root.m_128365_("Learners", learners); return root;
    }
}
