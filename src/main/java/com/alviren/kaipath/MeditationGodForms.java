/*
 * Builds a per-race catalogue of God Meditation mastery targets from the DragonMinez form, race
 * and skill configs, and turns it into NBT and back. serverCatalogue reads the live config and
 * passes it to build. For each race, build asks GodFormResolver for the automatic target, the
 * effective target under any stored override, and the list of allowed choices. select checks a
 * requested target against a catalogue before it writes or clears the override in
 * MeditationTrainingData. Catalogue.save and load use the same keys, so a catalogue survives the
 * round trip entry by entry.
 */
package com.alviren.kaipath;

import com.dragonminez.common.config.FormConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class MeditationGodForms {
    /**
     * target holds the resolver target's description; select and the screen match overrides
     * against it by exact string equality.
     */
    public record Choice(String target, int tier, double maximum) {}
    public record Race(String id, String override, String automatic, String reason, List<Choice> choices) {
        /**
         * Copies the list so the record stays unmodifiable; List.copyOf rejects a null list or
         * null elements.
         */
        public Race { choices = List.copyOf(choices); }
        /**
         * An empty override means none is set, so the automatic target applies; both strings may
         * be empty when the resolver found no target.
         */
        public String effective() { return override.isEmpty() ? automatic : override; }
    }

    public record Catalogue(List<Race> races) {
        public Catalogue { races = List.copyOf(races); }
        public Race race(String id) {
            // Linear search with exact id match that returns null when the id is absent; build
            // gives unique ids, so the first match is the only one.
            return races.stream().filter(r -> r.id.equals(id)).findFirst().orElse(null);
        }

        public CompoundTag save() {
            CompoundTag root = new CompoundTag();
            ListTag traditions = new ListTag();
            for (Race race : races) {
                CompoundTag entry = new CompoundTag();
                // Empty strings stand in for an absent override or automatic target, because build
                // never stores null here.
                entry.m_128359_("Id", race.id);
                entry.m_128359_("Override", race.override);
                entry.m_128359_("Automatic", race.automatic);
                entry.m_128359_("Reason", race.reason);
                ListTag choices = new ListTag();
                for (Choice choice : race.choices) {
                    CompoundTag option = new CompoundTag();
                    option.m_128359_("Target", choice.target);
                    option.m_128405_("Tier", choice.tier);
                    option.m_128347_("Maximum", choice.maximum);
                    choices.add(option);
                }
                entry.m_128365_("Choices", choices);
                traditions.add(entry);
            }
            root.m_128365_("Races", traditions);
            return root;
        }

        /**
         * Reads the "Races" and "Choices" lists in order and rebuilds records with the same fields
         * that save writes.
         */
        public static Catalogue load(CompoundTag root) {
            List<Race> races = new ArrayList<>();
            ListTag entries = root.m_128437_("Races", 10);
            for (int i = 0; i < entries.size(); i++) {
                CompoundTag entry = entries.m_128728_(i);
                List<Choice> choices = new ArrayList<>();
                ListTag options = entry.m_128437_("Choices", 10);
                for (int j = 0; j < options.size(); j++) {
                    CompoundTag option = options.m_128728_(j);
                    choices.add(new Choice(option.m_128461_("Target"), option.m_128451_("Tier"),
                            option.m_128459_("Maximum")));
                }
                races.add(new Race(entry.m_128461_("Id"), entry.m_128461_("Override"),
                        entry.m_128461_("Automatic"), entry.m_128461_("Reason"), choices));
            }
            return new Catalogue(races);
        }
    }

    private MeditationGodForms() {}

    public static Catalogue serverCatalogue(MeditationTrainingData data) {
        // If the skills config is null, the predicate below rejects every skill for every race.
        var skills = com.dragonminez.common.config.ConfigManager.getSkillsConfig();
        return build(data, com.dragonminez.common.config.ConfigManager.getAllForms(),
                com.dragonminez.common.config.ConfigManager.getAllRaceCharacters().keySet(),
                com.dragonminez.common.config.ConfigManager.getAllStackForms(),
                (race, skill) -> skills != null && skills.isSkillAllowedForRace(skill, race));
    }

    static Catalogue build(MeditationTrainingData data,
                           Map<String, Map<String, FormConfig>> raceForms,
                           Collection<String> loadedRaces, Map<String, FormConfig> stacks,
                           java.util.function.BiPredicate<String, String> allowed) {
        // The TreeSet merges loaded races with races that have form configs, drops duplicates and
        // sorts the ids; a race with no forms still gets an entry with an empty group map.
        TreeSet<String> ids = new TreeSet<>(loadedRaces);
        ids.addAll(raceForms.keySet());
        List<Race> races = new ArrayList<>();
        for (String id : ids) {
            Map<String, FormConfig> groups = raceForms.getOrDefault(id, Map.of());
            // A null override yields the target the resolver would pick on its own.
            var automatic = GodFormResolver.resolve(id, groups, stacks,
                    skill -> allowed.test(id, skill), null);
            String override = data.override(id);
            // Without an override the automatic result is reused; otherwise the resolver runs
            // again so that the reason reflects the override.
            var effective = override == null ? automatic :
                    GodFormResolver.resolve(id, groups, stacks,
                            skill -> allowed.test(id, skill), override);
            List<Choice> choices = GodFormResolver
                    .choices(id, groups, stacks, skill -> allowed.test(id, skill)).stream()
                    .map(target -> new Choice(target.description(), target.tier(), target.maximum()))
                    .toList();
            // Nulls become empty strings so the Race record and its NBT form never hold null.
            races.add(new Race(id, override == null ? "" : override,
                    automatic.target() == null ? "" : automatic.target().description(),
                    effective.reason(), choices));
        }
        return new Catalogue(races);
    }

    static boolean select(MeditationTrainingData data, Catalogue catalogue,
                          String raceId, String target) {
        if (raceId == null || target == null) return false;
        // The id is lower-cased with Locale.ROOT, so "Saiyan" finds a catalogue entry stored as
        // "saiyan"; the target itself is matched case-sensitively.
        Race race = catalogue.race(raceId.toLowerCase(java.util.Locale.ROOT));
        // An empty target skips the choice check because it means clearing the override; a
        // non-empty target must equal one of the race's choices.
        if (race == null || !target.isEmpty() &&
                race.choices.stream().noneMatch(choice -> choice.target.equals(target))) return false;
        // Clearing stores null, which build then reports as "" in the next catalogue.
        data.override(race.id, target.isEmpty() ? null : target);
        return true;
    }
}
