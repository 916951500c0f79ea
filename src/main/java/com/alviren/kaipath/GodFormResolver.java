/*
 * Chooses which god form a race masters first, drawing on its form groups and stack groups.
 * choices and resolve both run the groups through collect. collect keeps groups whose skill type
 * passes the predicate and whose type or canonical key marks a god group. It turns each form with
 * positive finite max mastery and a positive tier into a prioritised Target. choices lists every
 * distinct target in sorted order. resolve either honours an explicit override or returns the
 * single best automatic target, refusing ties.
 */
package com.alviren.kaipath;

import com.dragonminez.common.config.FormConfig;

import java.util.Locale;
import java.util.Map;

/**
 * Selects the god forms a race can master from its Ultra form and stack groups.
 */
public final class GodFormResolver {
    private GodFormResolver() {}

    /** A concrete target. The group key alone is ambiguous when both forms and stacks exist. */
    public record Target(String race, String group, String form, boolean stack, double maximum, int tier) {
        /**
         * progressKey prefixes the race to description. For example, race r with stack group g and
         * form f gives god:r:stack:g:f.
         */
        public String progressKey() { return "god:" + race + ":" + (stack ? "stack:" : "form:") + group + ":" + form; }
        public String description() { return (stack ? "stack:" : "form:") + group + ":" + form; }
    }

    public record Resolution(Target target, String reason) {}

    /**
     * A lower priority is preferred, and tier breaks ties within a priority.
     */
    private record Candidate(Target target, int priority) {}

    /**
     * Passes automatic=false, so combo forms and forms that need a god predecessor are still
     * listed. Because the list is sorted before putIfAbsent, each description keeps its
     * lowest-priority, then lowest-tier target. Null maps count as empty.
     */
    public static java.util.List<Target> choices(String race, Map<String, FormConfig> raceForms,
                                                 Map<String, FormConfig> stackForms,
                                                 java.util.function.Predicate<String> allowedSkill) {
        java.util.List<Candidate> candidates = new java.util.ArrayList<>();
        collect(candidates, clean(race), raceForms == null ? Map.of() : raceForms, false, allowedSkill, false);
        collect(candidates, clean(race), stackForms == null ? Map.of() : stackForms, true, allowedSkill, false);
        java.util.Map<String, Target> choices = new java.util.LinkedHashMap<>();
        candidates.stream()
                .sorted(java.util.Comparator.comparingInt(Candidate::priority).thenComparingInt(c -> c.target.tier)
                        .thenComparing(c -> c.target.description()))
                .forEach(c -> choices.putIfAbsent(c.target.description(), c.target));
        return java.util.List.copyOf(choices.values());
    }

    public static Resolution resolve(String race, Map<String, FormConfig> raceForms, Map<String, FormConfig> stackForms,
                                     java.util.function.Predicate<String> allowedSkill, String override) {
        race = clean(race);
        raceForms = raceForms == null ? Map.of() : raceForms;
        stackForms = stackForms == null ? Map.of() : stackForms;
        if (override != null && !override.isBlank()) {
            // The override is lowercased and split into at most three parts, so a form name may
            // contain colons: stack:g:a:b gives group g and form a:b. An override skips the
            // god-group, tier and predecessor checks.
            String[] parts = override.toLowerCase(Locale.ROOT).split(":", 3);
            if (parts.length != 3 || !(parts[0].equals("form") || parts[0].equals("stack")))
                return new Resolution(null, "Invalid god-form override; use form:group:form or stack:group:form.");
            boolean stack = parts[0].equals("stack");
            FormConfig group = (stack ? stackForms : raceForms).get(parts[1]);
            if (group == null || group.getForms() == null || !allowedSkill.test(skillType(parts[1], group)))
                return new Resolution(null, "The override group is unavailable for this race.");
            FormConfig.FormData data = group.getFormByKey(parts[2]);
            // Tries the form by map key first, then getForm with the same string.
            if (data == null) data = group.getForm(parts[2]);
            var target = target(race, parts[1], parts[2], stack, data);
            return new Resolution(target, target == null ? "The override form is missing or has no mastery capacity."
                    : "Override");
        }

        java.util.List<Candidate> candidates = new java.util.ArrayList<>();
        // This overload sets automatic=true, so combo forms and forms with god predecessors are
        // dropped before ranking.
        collect(candidates, race, raceForms, false, allowedSkill);
        collect(candidates, race, stackForms, true, allowedSkill);
        candidates.sort(java.util.Comparator.comparingInt(Candidate::priority)
                .thenComparingInt(c -> c.target.tier).thenComparing(c -> c.target.description()));
        // Keep only the first candidate per progress key before comparing tiers.
        java.util.Map<String, Candidate> distinct = new java.util.LinkedHashMap<>();
        for (Candidate candidate : candidates) distinct.putIfAbsent(candidate.target.progressKey(), candidate);
        candidates = new java.util.ArrayList<>(distinct.values());
        if (candidates.isEmpty())
            return new Resolution(null, "No first god form configured for this race; an admin can set an override.");
        Candidate first = candidates.get(0);
        // Ties are targets that share the first target's priority and tier. For example, two forms
        // at priority 0 and tier 1 return a null target with both descriptions listed.
        java.util.List<String> tied = candidates.stream()
                .filter(c -> c.priority == first.priority && c.target.tier == first.target.tier)
                .map(c -> c.target.description()).toList();
        if (tied.size() > 1)
            return new Resolution(null, "Multiple first god forms for " + race + ": "
                    + String.join(", ", tied) + ". An admin can choose a race override.");
        return new Resolution(first.target, "Configured first god tier");
    }

    private static void collect(java.util.List<Candidate> candidates, String race, Map<String, FormConfig> groups,
                                boolean stack, java.util.function.Predicate<String> allowedSkill) {
        collect(candidates, race, groups, stack, allowedSkill, true);
    }

    /**
     * Priority 0 goes to groups whose canonical key ends in godforms. Priority 1 goes to god
     * groups found only through their type, 2 to stack groups and 3 to godkienhancement. A
     * race-specific stack group, one whose name ends in godforms after a prefix, is kept only for
     * races starting with that prefix. For example, saiyangodforms keeps races starting with
     * saiyan.
     */
    private static void collect(java.util.List<Candidate> candidates, String race, Map<String, FormConfig> groups,
                                boolean stack, java.util.function.Predicate<String> allowedSkill,
                                boolean automatic) {
        for (Map.Entry<String, FormConfig> entry : groups.entrySet()) {
            FormConfig group = entry.getValue();
            if (group == null || group.getForms() == null) continue;
            String type = skillType(entry.getKey(), group);
            if (!allowedSkill.test(type)) continue;
            String key = canonicalGroup(entry.getKey(), group, groups);
            boolean godGroup = type.equals("godforms") || type.endsWith("godforms")
                    || type.equals("godkienhancement") || key.equals("godforms") || key.endsWith("godforms")
                    || key.equals("godkienhancement");
            if (!godGroup) continue;
            boolean enhancement = type.equals("godkienhancement") || key.equals("godkienhancement");
            String specific = key.endsWith("godforms") && !key.equals("godforms") ? key
                    : type.endsWith("godforms") && !type.equals("godforms") ? type : "";
            if (stack && !specific.isEmpty() && !race.startsWith(specific.substring(0, specific.length() - "godforms".length())))
                continue;
            int priority = enhancement ? 3 : stack ? 2 : key.endsWith("godforms") ? 0 : 1;
            for (Map.Entry<String, FormConfig.FormData> form : group.getForms().entrySet()) {
                Target target = target(race, key, form.getKey(), stack, form.getValue());
                if (target == null || target.tier <= 0) continue;
                // Automatic selection skips combo forms and forms that require another unlockable
                // form of the same group.
                if (!automatic || clean(form.getValue().getFormCombo()).isBlank()
                        && !hasGodPredecessor(group, key, target.form, form.getValue()))
                    candidates.add(new Candidate(target, priority));
            }
        }
    }

    /**
     * An alias collapses to the declared group name when that name maps to this same group, or to
     * one sharing its forms map. Otherwise the group's own map key is used.
     */
    private static String canonicalGroup(String key, FormConfig group, Map<String, FormConfig> groups) {
        String declared = clean(group.getGroupName());
        FormConfig canonical = groups.get(declared);
        return canonical != null && (canonical == group || canonical.getForms() == group.getForms())
                ? declared : clean(key);
    }

    /**
     * The requisite text is a comma-separated list of group.form entries. The method returns true
     * when an entry names this group, by key or declared name, and a different form in it that
     * unlocks at a positive skill level. For example, requisite godforms.red on form blue is true
     * if red unlocks at level 1.
     */
    private static boolean hasGodPredecessor(FormConfig group, String groupKey, String name, FormConfig.FormData data) {
        String requirements = clean(data.getFormRequisite());
        for (String requirement : requirements.split(",")) {
            String[] parts = requirement.trim().split("\\.", 2);
            if (parts.length != 2 || !(parts[0].equals(groupKey) || parts[0].equals(clean(group.getGroupName())))) continue;
            for (Map.Entry<String, FormConfig.FormData> entry : group.getForms().entrySet()) {
                FormConfig.FormData previous = entry.getValue();
                if (previous == null || previous == data) continue;
                String previousName = clean(previous.getName());
                if (previousName.isBlank()) previousName = clean(entry.getKey());
                if (previousName.equals(name)) continue;
                if ((previousName.equals(parts[1]) || clean(entry.getKey()).equals(parts[1]))
                        && previous.getUnlockOnSkillLevel() != null && previous.getUnlockOnSkillLevel() > 0) return true;
            }
        }
        return false;
    }

    /**
     * A null, non-finite or non-positive max mastery yields null. The name falls back to the map
     * key, and a missing unlock level gives tier 0, which collect skips.
     */
    private static Target target(String race, String group, String key, boolean stack, FormConfig.FormData data) {
        if (data == null || data.getMaxMastery() == null || !Double.isFinite(data.getMaxMastery())
                || data.getMaxMastery() <= 0.0D) return null;
        String name = clean(data.getName());
        if (name.isBlank()) name = clean(key);
        int tier = data.getUnlockOnSkillLevel() == null ? 0 : data.getUnlockOnSkillLevel();
        return new Target(race, clean(group), name, stack, data.getMaxMastery(), tier);
    }

    private static String skillType(String key, FormConfig group) {
        String type = clean(group.getFormType());
        return type.isBlank() ? clean(key) : type;
    }

    /**
     * Null becomes an empty string, so callers compare and test isBlank without null checks.
     */
    private static String clean(String value) { return value == null ? "" : value.trim().toLowerCase(Locale.ROOT); }
}
