// Stand-in for DragonMineZ: BonusStats, named stat bonuses per stat.
package com.dragonminez.common.stats.character;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BonusStats {
    public static final class StatBonus {
        public final String name;
        public final String operation;
        public final double value;
        public final boolean applyMultipliers;

        public StatBonus(String name, String operation, double value, boolean applyMultipliers) {
            this.name = name;
            this.operation = operation;
            this.value = value;
            this.applyMultipliers = applyMultipliers;
        }
    }

    private final Map<String, List<StatBonus>> bonuses = new LinkedHashMap<>();

    public List<StatBonus> getBonuses(String stat) {
        return List.copyOf(bonuses.getOrDefault(stat, List.of()));
    }

    public void addBonus(String stat, String name, String operation, double value, boolean applyMultipliers) {
        bonuses.computeIfAbsent(stat, k -> new ArrayList<>()).add(new StatBonus(name, operation, value, applyMultipliers));
    }

    public void removeBonus(String stat, String name) {
        List<StatBonus> list = bonuses.get(stat);
        if (list == null) return;
        list.removeIf(b -> b.name.equals(name));
        if (list.isEmpty()) bonuses.remove(stat);
    }
}
