/*
 * Builds per-race Rosé variants of the shared Kai "rose" form. Each race gets a Preset, either
 * from PRESETS or derived from its hash, and definition turns it into a Kai definition by
 * overwriting fields of a fixed base row. apply is the guarded automatic path: it acts only on an
 * unversioned shared Kai file whose rose entry still equals the stock one, and it passes on only
 * the races in PRESETS. addToCustomized clones the file's own shared rose for each race that lacks
 * one, overlays preset visuals and multipliers from the native entry, and stamps VERSION.
 */
package com.alviren.kaipath;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * Picks Divine Sovereign Ros&eacute; visuals and multipliers for every installed
 * DMZ race. Updates only touch the shared base Kai form and do not overwrite
 * existing per-race entries.
 */
public final class DivineRosePresets {
    /**
     * Meta marker; apply skips files that have it, and addToCustomized always writes it.
     */
    static final String VERSION = "rosePresetsVersion";

    /**
     * str, skp, pwr and def become the four stat multipliers; empty hair or body strings mean no
     * override.
     */
    private record Preset(String name, String aura, String eyes, String hair, String body,
                          double str, double skp, double pwr, double def, boolean lightning) {}

    private static final Map<String, Preset> PRESETS = Map.ofEntries(
            Map.entry("human", new Preset("Ascendant Rosé", "FFD1DC", "E85C98", "", "", 1.9D, 2.2D, 1.8D, 2.1D, false)),
            Map.entry("saiyan", new Preset("Super Saiyan Rosé (Kai)", "FF80BB", "DD5588", "FF80BB", "", 2.3D, 2.0D, 2.0D, 1.7D, true)),
            Map.entry("namekian", new Preset("Dragon Rosé", "E0A0FF", "FFD080", "", "80BFA0", 1.8D, 1.8D, 2.1D, 2.3D, false)),
            Map.entry("frostdemon", new Preset("Celestial Rosé", "F0A0E8", "E04090", "", "F8E8F4", 1.7D, 2.0D, 2.4D, 1.9D, true)),
            Map.entry("majin", new Preset("Sacred Rosé", "FF9FCF", "B83C8A", "", "F5A0CB", 2.0D, 1.7D, 1.9D, 2.4D, false)),
            Map.entry("bioandroid", new Preset("Perfect Rosé", "E890CF", "FFE080", "", "BA78A8", 2.1D, 1.9D, 2.2D, 1.8D, true)),
            Map.entry("demon", new Preset("Infernal Rosé", "E85098", "FFCC66", "", "", 2.2D, 1.8D, 2.3D, 1.7D, true)),
            Map.entry("sphinxian", new Preset("Regal Rosé", "FFD090", "F070B0", "", "", 2.0D, 2.3D, 1.7D, 2.0D, false)),
            Map.entry("taimujin", new Preset("Primal Rosé", "F898B8", "FFE0A0", "", "", 2.4D, 1.7D, 1.8D, 2.1D, true)),
            Map.entry("angel", new Preset("Seraphic Rosé", "F8D8FF", "D878C8", "", "", 1.7D, 2.4D, 2.0D, 1.9D, false)));

    private DivineRosePresets() {}

    private static Preset preset(String race) {
        Preset known = PRESETS.get(race);
        if (known != null) return known;
        // Unknown races get a stable pinkish aura and a rotated stat spread derived from the race hash.
        int hash = race.hashCode();
        String aura = String.format(Locale.ROOT, "%02X%02X%02X",
                208 + Math.floorMod(hash, 48), 112 + Math.floorMod(hash >>> 8, 80), 192 + Math.floorMod(hash >>> 16, 64));
        double[] stats = {1.8D, 1.9D, 2.1D, 2.2D};
        int offset = Math.floorMod(hash, 4);
        // Needs a non-empty race; the first letter is upper-cased and underscores become spaces,
        // so my_race gives My race Rosé.
        String title = race.substring(0, 1).toUpperCase(Locale.ROOT) + race.substring(1).replace('_', ' ');
        return new Preset(title + " Rosé", aura, "F090C0", "", "", stats[offset],
                stats[(offset + 1) % 4], stats[(offset + 2) % 4], stats[(offset + 3) % 4], false);
    }

    static DivineForms.Definition definition(String race) {
        Preset p = preset(race);
        // The base row supplies rank, costs, drain, multipliers and mastery time; the lines below
        // replace race, name and colours for each preset.
        JsonObject row = JsonParser.parseString("{\"id\":\"rose\",\"race\":\"*\",\"name\":\"Divine Sovereign\","
                + "\"rank\":\"SUPREME_KAI\",\"completedMastery\":true,\"activationCost\":50,\"drain\":4,"
                + "\"multiplier\":2.0,\"masteredMultiplier\":2.5,\"masterySeconds\":7200,"
                + "\"aura\":\"FF80BB\",\"eyes\":\"DD5588\",\"hair\":\"\"}").getAsJsonObject();
        row.addProperty("race", race);
        row.addProperty("raceTitles", false);
        row.addProperty("name", p.name);
        row.addProperty("aura", p.aura);
        row.addProperty("eyes", p.eyes);
        row.addProperty("hair", p.hair);
        // The nested form object carries the stat multipliers and the optional body and lightning
        // settings, with lightningColor reusing the aura.
        JsonObject form = new JsonObject();
        form.addProperty("strMultiplier", p.str);
        form.addProperty("skpMultiplier", p.skp);
        form.addProperty("pwrMultiplier", p.pwr);
        form.addProperty("defMultiplier", p.def);
        if (!p.body.isEmpty()) form.addProperty("bodyColor1", p.body);
        form.addProperty("hasLightnings", p.lightning);
        if (p.lightning) form.addProperty("lightningColor", p.aura);
        row.add("form", form);
        return DivineForms.parse(row, "kai");
    }

    public static boolean apply(JsonObject document, Collection<String> installed) {
        JsonObject meta = document.getAsJsonObject("_kaipath");
        // A missing race reads as "*"; any file that is not the shared group, or that stacks or is
        // already versioned, is rejected.
        if (meta == null || meta.has(VERSION) || !DivineForms.text(meta, "group", "").equals("kaipath_kai")
                || !DivineForms.text(meta, "path", "").equals("kai")
                || !DivineForms.text(meta, "race", "*").equals("*") || DivineForms.flag(meta, "stack", false)) return false;
        JsonObject forms = document.getAsJsonObject("forms");
        // The stock entry repeats the base row of definition and is compared whole with the file's
        // rose, so any edit to that entry stops the upgrade.
        JsonObject stock = DivineFormFiles.nativeEntry(DivineForms.parse("{\"id\":\"rose\",\"race\":\"*\","
                + "\"name\":\"Divine Sovereign\",\"rank\":\"SUPREME_KAI\",\"completedMastery\":true,"
                + "\"activationCost\":50,\"drain\":4,\"multiplier\":2.0,\"masteredMultiplier\":2.5,"
                + "\"masterySeconds\":7200,\"aura\":\"FF80BB\",\"eyes\":\"DD5588\",\"hair\":\"\"}"), "*");
        if (forms == null || !stock.equals(forms.get("rose"))) return false;
        // Only races with a fixed preset are added automatically; other races need a direct
        // addToCustomized call.
        return addToCustomized(document, installed.stream().filter(PRESETS::containsKey).toList());
    }

    /** Adds only missing Ros&eacute; race variants while preserving customized files. */
    public static boolean addToCustomized(JsonObject document, Collection<String> installed) {
        // Unlike apply, a wrong file or a missing rose throws, and neither an absent VERSION nor a
        // stock rose is required.
        JsonObject meta = document.getAsJsonObject("_kaipath");
        if (meta == null || !DivineForms.text(meta, "group", "").equals("kaipath_kai")
                || !DivineForms.text(meta, "path", "").equals("kai")
                || !DivineForms.text(meta, "race", "*").equals("*") || DivineForms.flag(meta, "stack", false))
            throw new IllegalArgumentException("Expected the shared Kai main-form group.");
        JsonObject forms = document.getAsJsonObject("forms");
        if (forms == null || !forms.has("rose")) throw new IllegalArgumentException("Shared Rosé does not exist.");
        JsonObject shared = forms.getAsJsonObject("rose");
        JsonObject overrides = meta.has("raceOverrides") ? meta.getAsJsonObject("raceOverrides") : new JsonObject();
        boolean changed = false;
        for (String race : new TreeSet<>(installed)) {
            // Race ids must be 1 to 64 lowercase letters, digits or underscores; the check runs
            // for each race in sorted order.
            if (!race.matches("[a-z0-9_]{1,64}")) throw new IllegalArgumentException("Invalid DMZ race ID: " + race);
            JsonObject entries = overrides.has(race) ? overrides.getAsJsonObject(race) : new JsonObject();
            if (!entries.has("rose")) {
                // Starting from a copy of the shared rose keeps its costs and mastery settings;
                // only the listed fields come from the preset's native entry.
                JsonObject variant = shared.deepCopy();
                JsonObject preset = DivineFormFiles.nativeEntry(definition(race), race);
                for (String field : List.of("strMultiplier", "skpMultiplier", "pwrMultiplier", "defMultiplier",
                        "maxStatsMultiplier", "auraColor", "eye1Color", "eye2Color", "hairColor",
                        "hasLightnings", "lightningColor"))
                    variant.add(field, preset.get(field).deepCopy());
                // An empty preset body leaves the shared body colour in place.
                if (!preset.get("bodyColor1").getAsString().isEmpty()) variant.add("bodyColor1", preset.get("bodyColor1").deepCopy());
                // hairType is always set: ssj for saiyan and empty for every other race.
                variant.addProperty("hairType", race.equals("saiyan") ? "ssj" : "");
                JsonObject settings = variant.has("_kaipath") ? variant.getAsJsonObject("_kaipath") : new JsonObject();
                // The name comes from the race's preset, and masteredStats is dropped from the
                // copied settings.
                settings.addProperty("name", definition(race).name());
                settings.addProperty("raceTitles", false);
                settings.remove("masteredStats");
                variant.add("_kaipath", settings);
                entries.add("rose", variant);
                changed = true;
            }
            // Each race is written back even when unchanged, so a newly created entries object is
            // kept.
            overrides.add(race, entries);
        }
        // A missing marker alone counts as a change, so callers save the new VERSION even when no
        // variant is added.
        if (!meta.has(VERSION)) changed = true;
        meta.add("raceOverrides", overrides);
        meta.addProperty(VERSION, 1);
        return changed;
    }
}
