// Stand-in for DMZ Ultra: FormGuide, the strength presets of the guided form wizard.
package com.dmzultra.utilities;

import com.google.gson.JsonObject;

import java.util.List;

public final class FormGuide {
    private FormGuide() {}

    public record Strength(String nameKey, double multiplier) {}

    public static final List<Strength> STRENGTHS = List.of(
            new Strength("dmzultra.strength.light", 1.25),
            new Strength("dmzultra.strength.moderate", 1.5),
            new Strength("dmzultra.strength.strong", 2.0),
            new Strength("dmzultra.strength.extreme", 3.0),
            new Strength("dmzultra.strength.godly", 5.0));

    /** Sets every stat multiplier of the form to the preset's. */
    public static void applyStrength(JsonObject form, Strength strength) {
        for (String stat : List.of("str", "skp", "pwr", "def", "stm", "vit", "ene"))
            form.addProperty(stat + "Multiplier", strength.multiplier());
    }
}
