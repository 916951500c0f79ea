// Stand-in for DragonMineZ: SkillsConfig, the skills a race may learn and their level costs.
package com.dragonminez.common.config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SkillsConfig {
    /** TP cost of each level (its size is the maximum level) and the races allowed; empty means all. */
    public static class SkillCosts {
        private final List<Integer> costs;
        private final Set<String> races;

        public SkillCosts(List<Integer> costs, Set<String> races) {
            this.costs = List.copyOf(costs);
            this.races = Set.copyOf(races);
        }

        public List<Integer> getCosts() { return costs; }
    }

    private final Map<String, SkillCosts> skills = new LinkedHashMap<>();

    public Map<String, SkillCosts> getSkills() { return skills; }

    public SkillCosts getSkillCosts(String skill) { return skills.get(skill); }

    public boolean isSkillAllowedForRace(String skill, String race) {
        SkillCosts costs = skills.get(skill);
        return costs != null && race != null && (costs.races.isEmpty() || costs.races.contains(race.toLowerCase(Locale.ROOT)));
    }
}
