/*
 * Seeds race-specific visual variants for the shared Kai and Destroyer forms into a form file's
 * _kaipath.raceOverrides. apply acts only on an unversioned, race-wide, non-stacking file in the
 * kaipath_kai/kai or kaipath_hakaishin/destroyer group whose base form still equals the configured
 * seed. It then adds one variant per installed race found in STYLES. When at least one variant is
 * written, the VERSION marker is set so that apply returns false for that file from then on.
 */
package com.alviren.kaipath;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collection;
import java.util.Map;
import java.util.TreeSet;

/**
 * Race-specific visual presets for the shared Kai and Destroyer forms. Existing
 * per-race entries never receive replacements.
 */
public final class DivineRacePresets {
    /**
     * Meta key whose presence makes apply return false at once.
     */
    static final String VERSION = "raceVisualsVersion";
    /**
     * Empty body strings leave bodyColor1 unset; lightning controls both hasLightnings and whether
     * lightningColor, copied from the aura, is written.
     */
    private record Style(String divineName, String divineAura, String divineEyes, String divineBody,
                         String destroyerName, String destroyerAura, String destroyerEyes, String destroyerBody,
                         boolean lightning) {}

    /**
     * Races missing from this map are skipped by apply.
     */
    private static final Map<String, Style> STYLES = Map.ofEntries(
            Map.entry("human", new Style("Aether Ascendant", "FFE3A1", "FFF1C2", "", "Worldbreaker", "FF684A", "FFD36A", "8D3548", true)),
            Map.entry("saiyan", new Style("Primal Godfire", "FFB02E", "FFF2B0", "", "Planetbreaker", "C72D25", "FFE16A", "8E2428", true)),
            Map.entry("namekian", new Style("Elder Dragonlight", "65E6A8", "D3FFB6", "70C9A1", "Verdant Annihilator", "70D85B", "FFF078", "27894E", false)),
            Map.entry("frostdemon", new Style("Astral Frost", "94E9FF", "E2FAFF", "D2EEF5", "Absolute Zero", "47A6FF", "E5FCFF", "5289C5", true)),
            Map.entry("majin", new Style("Dreamweaver Divine", "FF93D4", "FFE2F5", "F4A5D3", "Chaos Incarnate", "D442A1", "FFE27C", "87296E", false)),
            Map.entry("bioandroid", new Style("Perfection Ascendant", "A9F078", "FFF29A", "8FBD68", "Perfect Ruin", "9BCB32", "FFEC68", "506E2A", true)),
            Map.entry("demon", new Style("Empyrean Flame", "FF7659", "FFE07A", "", "Abyssal Sovereign", "B21E32", "FFF0A3", "641D34", true)),
            Map.entry("sphinxian", new Style("Solar Oracle", "FFD36B", "FFF4BA", "D6A95E", "Eclipse Tyrant", "D9792F", "FFF0A0", "854324", false)),
            Map.entry("taimujin", new Style("Starforged Spirit", "69DCEB", "D8FFFF", "", "Rift Tempest", "2979CF", "9AFFFF", "234C8A", true)),
            Map.entry("angel", new Style("Seraphic Radiance", "FFF0C9", "FFFFFF", "", "Fallen Seraph", "C7A5FF", "FFF0A8", "765A9E", true)));

    private DivineRacePresets() {}

    /** Adds only absent preset entries for the unmodified shared form of each file. */
    public static boolean apply(JsonObject document, Collection<String> installed) {
        JsonObject meta = document.getAsJsonObject("_kaipath");
        // A missing race reads as "*", so only race-wide files pass.
        if (meta == null || !DivineForms.text(meta, "race", "*").equals("*") || meta.has(VERSION)) return false;
        String group = DivineForms.text(meta, "group", "");
        boolean kai = group.equals("kaipath_kai") && DivineForms.text(meta, "path", "").equals("kai");
        boolean destroyer = group.equals("kaipath_hakaishin") && DivineForms.text(meta, "path", "").equals("destroyer");
        // Grouped as (neither kai nor destroyer) or stack, so any stacking file is rejected even
        // in a valid group.
        if (!kai && !destroyer || DivineForms.flag(meta, "stack", false)) return false;
        JsonObject forms = document.getAsJsonObject("forms");
        String id = kai ? "divine" : "hakaishin";
        if (forms == null || !forms.has(id)) return false;
        JsonObject source = forms.getAsJsonObject(id);
        // The seed is the first configured form string whose parsed id matches, so entries are
        // parsed in order until one matches.
        String seed = kai
                ? DivinePowerConfig.KAI_FORMS.get().stream().filter(json -> DivineForms.text(JsonParser.parseString(json).getAsJsonObject(), "id", "").equals(id)).findFirst().orElse(null)
                : DivinePowerConfig.DESTROYER_FORMS.get().stream().filter(json -> DivineForms.text(JsonParser.parseString(json).getAsJsonObject(), "id", "").equals(id)).findFirst().orElse(null);
        // Only Destroyer has a fallback; a Kai file with no matching config entry is left
        // untouched.
        if (seed == null && destroyer) seed = DivineForms.legacyDestroyer().toString();
        // The file's form must equal the native entry built from the seed for race "*"; any edit
        // to the shared form makes them differ, and no presets are added.
        if (seed == null || !DivineFormFiles.nativeEntry(DivineForms.parse(JsonParser.parseString(seed).getAsJsonObject(), kai ? "kai" : "destroyer"), "*").equals(source)) return false;
        // A newly created overrides object reaches meta only if a variant is added.
        JsonObject overrides = meta.has("raceOverrides") ? meta.getAsJsonObject("raceOverrides") : new JsonObject();
        boolean changed = false;
        // The TreeSet drops duplicates and walks the races in sorted order.
        for (String race : new TreeSet<>(installed)) {
            Style style = STYLES.get(race);
            if (style == null) continue;
            JsonObject entries = overrides.has(race) ? overrides.getAsJsonObject(race) : new JsonObject();
            // An existing per-race entry for this form is kept as it is.
            if (entries.has(id)) continue;
            JsonObject variant = new JsonObject();
            JsonObject settings = new JsonObject();
            settings.addProperty("name", kai ? style.divineName : style.destroyerName);
            settings.addProperty("raceTitles", false);
            variant.add("_kaipath", settings);
            variant.addProperty("auraColor", kai ? style.divineAura : style.destroyerAura);
            String eyes = kai ? style.divineEyes : style.destroyerEyes;
            variant.addProperty("eye1Color", eyes);
            variant.addProperty("eye2Color", eyes);
            String body = kai ? style.divineBody : style.destroyerBody;
            if (!body.isEmpty()) variant.addProperty("bodyColor1", body);
            variant.addProperty("hasLightnings", style.lightning);
            // The lightning colour reuses the aura; for example, saiyan Kai gets FFB02E for both.
            if (style.lightning) variant.addProperty("lightningColor", kai ? style.divineAura : style.destroyerAura);
            // Saiyan variants also switch hairType to ssj.
            if (race.equals("saiyan")) variant.addProperty("hairType", "ssj");
            entries.add(id, variant);
            overrides.add(race, entries);
            changed = true;
        }
        // VERSION is written only together with a change; if no installed race is in STYLES, the
        // file stays unmarked and is checked again on the next call.
        if (changed) {
            meta.add("raceOverrides", overrides);
            meta.addProperty(VERSION, 1);
        }
        return changed;
    }

}
