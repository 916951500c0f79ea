// Stand-in for DragonMineZ: FormMasteries, mastery per form group and form.
package com.dragonminez.common.stats.extras;

import java.util.LinkedHashMap;
import java.util.Map;

public class FormMasteries {
    private final Map<String, Map<String, Double>> masteries = new LinkedHashMap<>();

    public double getMastery(String group, String form) {
        Map<String, Double> forms = masteries.get(group);
        Double value = forms == null ? null : forms.get(form);
        return value == null ? 0.0 : value;
    }

    /** Sets the mastery, clamped to 0..max. */
    public void setMastery(String group, String form, double value, double max) {
        if (group == null || form == null || group.isEmpty() || form.isEmpty()) return;
        masteries.computeIfAbsent(group, k -> new LinkedHashMap<>()).put(form, Math.max(0.0, Math.min(max, value)));
    }

    public void addMastery(String group, String form, double amount, double max) {
        double before = getMastery(group, form);
        // Adding never lowers a value that already sits above the cap.
        if (amount <= 0 || before >= max) return;
        setMastery(group, form, before + amount, max);
    }
}
