// Stand-in for DragonMineZ: Skills, skill levels with their maximum.
package com.dragonminez.common.stats.skills;

import java.util.LinkedHashMap;
import java.util.Map;

public class Skills {
    private final Map<String, Integer> levels = new LinkedHashMap<>();
    private final Map<String, Integer> maximums = new LinkedHashMap<>();

    public boolean hasSkill(String skill) { return levels.containsKey(skill); }
    public int getSkillLevel(String skill) { return levels.getOrDefault(skill, 0); }

    /** Registers the skill at level 0 with its maximum level, unless it is already there. */
    public void registerDefaultSkill(String skill, int maxLevel) {
        maximums.put(skill, maxLevel);
        levels.putIfAbsent(skill, 0);
    }

    /** Sets the level, kept within 0 and the registered maximum. */
    public void setSkillLevel(String skill, int level) {
        int max = maximums.getOrDefault(skill, Integer.MAX_VALUE);
        levels.put(skill, Math.max(0, Math.min(max, level)));
    }
}
