/*
 * Static helpers behind the divine form editor, working on Gson trees. A root document holds "kai"
 * and "destroyer" arrays of form objects plus a "settings" object. The helpers supply field lists
 * for each category tab, read and write dotted keys such as "form.hairType", and apply text inputs
 * to a copy of a form. They also search forms and manage race scoping. A form's "race" is "*" for
 * the shared entry or a comma-separated list of race IDs. raceEntries picks which entry applies to
 * a race, raceView builds that race's effective view, and writeRace and inheritRace split, add or
 * remove scoped entries.
 */
package com.alviren.kaipath;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class DivineEditorModel {
    /**
     * text decides whether apply stores input as a string or parses it as a number. choices is
     * empty, "boolean", or a comma-separated option list.
     */
    public record Field(String key, String label, boolean text, String help, String choices) {
        public boolean toggle() { return choices.equals("boolean"); }
    }

    private static Field text(String key, String label, String help) { return new Field(key, label, true, help, ""); }
    private static Field number(String key, String label, String help) { return new Field(key, label, false, help, ""); }
    private static Field toggle(String key, String label, String help) { return new Field(key, label, false, help, "boolean"); }
    private static Field pick(String key, String label, String choices, String help) { return new Field(key, label, true, help, choices); }

    private DivineEditorModel() {}

    /**
     * Categories 0–3 are identity, cost and access, combat scaling, and appearance; any other
     * value gives an empty list. A path of "kai" switches the rank choices. Dotted keys are nested
     * objects that value and set walk through.
     */
    public static List<Field> fields(int category, String path) {
        return switch (category) {
            case 0 -> List.of(
                    text("name", "Display name", "Rename safely without changing transformation mastery."),
                    text("description", "Description", "Shown to players in Divine Powers."),
                    text("groupName", "Group title", "Readable title; storage group/ID stay unchanged."),
                    pick("rank", "Required rank", path.equals("kai") ? "CANDIDATE,TRAINING,SUPREME_KAI" : "CANDIDATE,APPRENTICE,DESTROYER", "Earned rank required for ordinary access."),
                    text("race", "Race scope", "* = shared defaults. Comma-separated installed race IDs create explicit overrides."),
                    toggle("enabled", "Form enabled", "Disabled forms cannot be activated."),
                    toggle("raceTitles", "Race-aware titles", "Use race-specific Divine/Rosé display names."));
            case 1 -> List.of(
                    pick("resource", "Energy source", "creation,destruction,ki,stamina,health", "Activation and upkeep resource. Corrupt Kais have a separate Creation-resource pool."),
                    number("activationCost", "Activation cost", "Nonnegative whole resource units paid on activation."),
                    number("drain", "Upkeep / second", "Nonnegative whole resource units per active server second."),
                    number("masterySeconds", "Mastery seconds", "Positive active server seconds needed for full mastery."),
                    toggle("completedMastery", "Kai trials required", "Require completed Kai mastery trials for ordinary access."),
                    toggle("allowStacks", "Allow other stacks", "Permit compatible ordinary stack transformations."),
                    toggle("potentialStacking", "Divine Potential", "Allow Divine Potential alongside this form."),
                    toggle("hakaiStacking", "Allow Hakai", "Permit this form while Hakai is active."),
                    toggle("corruptKaiRose", "Corrupt Kai access", "Allow earned Corrupt Kais to use this Kai form and receive the corruption bonus. Defaults ON for rose."),
                    number("corruptKaiBonusPercent", "Corrupt bonus %", "Optional 0–1000 percent override. Blank uses the server bonus."));
            case 2 -> {
                ArrayList<Field> fields = new ArrayList<>();
                fields.add(number("multiplier", "Base combat scale", "Default initial combat multiplier (1–100). Native stat overrides below take precedence."));
                fields.add(number("masteredMultiplier", "Mastered scale", "Default full-mastery combat multiplier; cannot be less than base scale."));
                for (String stat : List.of("STR", "SKP", "PWR", "DEF", "STM", "VIT", "ENE"))
                    fields.add(number("form." + stat.toLowerCase(Locale.ROOT) + "Multiplier", stat + " initial",
                            "Native starting-stat override. Blank inherits the form default."));
                for (String stat : List.of("STR", "SKP", "PWR", "DEF", "STM", "VIT", "ENE", "RES"))
                    fields.add(number("masteredStats." + stat, stat + " mastered",
                            "Optional individual full-mastery endpoint (0–100). Blank uses normal mastery scaling."));
                yield List.copyOf(fields);
            }
            case 3 -> List.of(
                    text("aura", "Default aura", "Six-digit hexadecimal RGB, e.g. FF80BB."),
                    text("eyes", "Default eyes", "Six-digit hexadecimal RGB."),
                    text("hair", "Default hair", "Six-digit RGB; blank retains normal/default hair."),
                    text("form.hairType", "Hair shape", "Installed DMZ hair shape ID, e.g. ssj. Blank inherits defaults."),
                    text("form.hairColor", "Hair override", "Native hair color override; blank inherits defaults."),
                    text("form.eye1Color", "Primary eye", "Native primary-eye color override."),
                    text("form.eye2Color", "Secondary eye", "Native secondary-eye color override."),
                    text("form.bodyColor1", "Body primary", "Native primary body color; supported by race renderers."),
                    text("form.bodyColor2", "Body secondary", "Native secondary body color."),
                    text("form.bodyColor3", "Body accent", "Native tertiary body color."),
                    text("form.auraColor", "Aura override", "Native aura color; overrides the default aura field."),
                    toggle("form.hasLightnings", "Lightning", "Enable native lightning rendering."),
                    text("form.lightningColor", "Lightning color", "Six-digit lightning RGB."),
                    text("form.customModel", "Custom model", "Installed DMZ model identifier. Blank retains the native race model."),
                    text("form.transformationAnimation", "Animation", "Installed transformation animation identifier."));
            default -> List.of();
        };
    }

    /**
     * Walks one key segment at a time. "form.hairType" reads object.form.hairType. It returns null
     * as soon as a segment is missing or an intermediate value is not an object.
     */
    public static JsonElement value(JsonObject object, String key) {
        String[] parts = key.split("\\.");
        JsonElement cursor = object;
        for (String part : parts) {
            if (!cursor.isJsonObject() || !cursor.getAsJsonObject().has(part)) return null;
            cursor = cursor.getAsJsonObject().get(part);
        }
        return cursor;
    }

    /**
     * Missing intermediate objects are created only when writing; removing under a missing path
     * does nothing. An existing intermediate that is not an object fails the cast in
     * getAsJsonObject. Removing a leaf leaves its parent object in place, even if it is now empty.
     */
    public static void set(JsonObject object, String key, JsonElement value) {
        String[] parts = key.split("\\.");
        JsonObject owner = object;
        for (int i = 0; i < parts.length - 1; i++) {
            if (!owner.has(parts[i])) {
                if (value == null) return;
                owner.add(parts[i], new JsonObject());
            }
            owner = owner.getAsJsonObject(parts[i]);
        }
        if (value == null) owner.remove(parts[parts.length - 1]);
        else owner.add(parts[parts.length - 1], value);
    }

    /**
     * Works on a deep copy, so the source is untouched when an input is rejected. Only keys
     * present in inputs change. A blank input removes the key, text is stored verbatim, and
     * anything else must parse to a finite JSON number. The first bad field aborts with a message
     * naming its label.
     */
    public static JsonObject apply(JsonObject source, List<Field> fields, Map<String, String> inputs) {
        JsonObject result = source.deepCopy();
        for (Field field : fields) {
            if (!inputs.containsKey(field.key)) continue;
            String input = inputs.get(field.key);
            if (input.isBlank()) { set(result, field.key, null); continue; }
            if (field.text) { set(result, field.key, new JsonPrimitive(input)); continue; }
            JsonElement parsed;
            try { parsed = JsonParser.parseString(input); } catch (RuntimeException error) { throw new IllegalArgumentException(field.label + ": enter a number."); }
            // Input that parses but is not numeric, or overflows, is rejected here. For example,
            // "1e400" becomes an infinite double.
            if (!parsed.isJsonPrimitive() || !parsed.getAsJsonPrimitive().isNumber() || !Double.isFinite(parsed.getAsDouble()))
                throw new IllegalArgumentException(field.label + ": enter a finite number.");
            set(result, field.key, parsed);
        }
        return result;
    }

    /**
     * Case-insensitive substring search over the name, id and race (race defaults to "*"). A blank
     * query matches every form. Matching indices come back in array order.
     */
    public static List<Integer> matches(JsonArray forms, String query) {
        String search = query.trim().toLowerCase(Locale.ROOT);
        ArrayList<Integer> result = new ArrayList<>();
        for (int i = 0; i < forms.size(); i++) {
            JsonObject form = forms.get(i).getAsJsonObject();
            String text = DivineForms.text(form, "name", "") + " " + DivineForms.text(form, "id", "") + " " + DivineForms.text(form, "race", "*");
            if (text.toLowerCase(Locale.ROOT).contains(search)) result.add(i);
        }
        return result;
    }

    /**
     * "*" always comes first. The rest are installed IDs of 1–64 lowercase letters, digits or
     * underscores, with duplicates removed and sorted; other IDs are dropped.
     */
    public static List<String> races(Collection<String> installed) {
        ArrayList<String> result = new ArrayList<>();
        result.add("*");
        installed.stream().filter(id -> id.matches("[a-z0-9_]{1,64}")).distinct().sorted().forEach(result::add);
        return List.copyOf(result);
    }

    /**
     * Example: a kai form with no group and id "rose" gives "kaipath_kai:rose". Any path other
     * than "kai" defaults to the hakaishin group.
     */
    public static String identity(JsonObject form, String path) {
        return DivineForms.text(form, "group", path.equals("kai") ? "kaipath_kai" : "kaipath_hakaishin") + ":" + DivineForms.text(form, "id", "");
    }

    /**
     * A shared form accepts every race. A scoped form accepts only a concrete race that appears
     * exactly in its list, with no trimming, so a race "*" matches shared forms only.
     */
    public static boolean accepts(JsonObject form, String race) {
        String scope = DivineForms.text(form, "race", "*");
        return scope.equals("*") || !race.equals("*") && Arrays.asList(scope.split(",")).contains(race);
    }

    /**
     * Keeps one index per identity, in order of first appearance. An explicit entry replaces a
     * shared one, and a later explicit entry replaces one whose list is no shorter. Example for
     * saiyan: shared at 0, "saiyan,namek" at 3 and "saiyan" at 5 resolve 0, then 3, then 5. A
     * later shared entry never replaces anything.
     */
    public static List<Integer> raceEntries(JsonArray forms, String path, String race) {
        Map<String, Integer> result = new LinkedHashMap<>();
        for (int i = 0; i < forms.size(); i++) {
            JsonObject form = forms.get(i).getAsJsonObject();
            if (!accepts(form, race)) continue;
            String key = identity(form, path);
            String scope = DivineForms.text(form, "race", "*");
            Integer old = result.get(key);
            if (old == null || !scope.equals("*") && (DivineForms.text(forms.get(old).getAsJsonObject(), "race", "*").equals("*")
                    || scope.split(",").length <= DivineForms.text(forms.get(old).getAsJsonObject(), "race", "*").split(",").length)) result.put(key, i);
        }
        return List.copyOf(result.values());
    }

    public static JsonObject raceView(JsonObject root, String path, int index, String race) {
        JsonArray array = root.getAsJsonArray(path);
        // For "*" the stored object itself is returned, not a copy.
        if (race.equals("*")) return array.get(index).getAsJsonObject();
        // The offset relies on definitions(root) listing every kai element and then every
        // destroyer element, one per array entry.
        int offset = path.equals("kai") ? index : root.getAsJsonArray("kai").size() + index;
        DivineForms.Definition definition = DivineUltraForms.definitions(root).get(offset);
        JsonObject view = definition.options().deepCopy();
        view.addProperty("race", race);
        view.addProperty("name", DivineForms.title(race, definition));
        // The title is already resolved for this race, so race-aware titles are switched off in
        // the view.
        view.addProperty("raceTitles", false);
        JsonObject original = DivineUltraForms.nativeOverrides(DivineForms.GSON.toJsonTree(definition.nativeData(race)).getAsJsonObject());
        JsonObject scoped = DivineUltraForms.nativeOverrides(DivineForms.GSON.toJsonTree(DivineForms.parse(view, path).nativeData(race)).getAsJsonObject());
        JsonObject nativeOverrides = view.has("form") ? view.getAsJsonObject("form").deepCopy() : new JsonObject();
        // This compares the race's native data from the original definition with the data the view
        // would produce on its own. Each value that differs is copied into the view's "form"
        // overrides, so the view reproduces the race's effective appearance.
        for (var entry : original.entrySet()) if (!Objects.equals(entry.getValue(), scoped.get(entry.getKey()))) nativeOverrides.add(entry.getKey(), entry.getValue().deepCopy());
        view.add("form", nativeOverrides);
        return view;
    }

    /**
     * Returns the index that now holds the edit. "*" or an entry scoped to exactly this race is
     * replaced in place. Otherwise a copy scoped to the race is appended. If the source had an
     * explicit list, the race is also removed from it. For example, source "saiyan,namek" edited
     * for namek leaves "saiyan" and appends "namek".
     */
    public static int writeRace(JsonArray forms, int source, String race, JsonObject edited) {
        if (race.equals("*")) { forms.set(source, edited); return source; }
        JsonObject copy = edited.deepCopy(); copy.addProperty("race", race);
        JsonObject original = forms.get(source).getAsJsonObject();
        String scope = DivineForms.text(original, "race", "*");
        if (scope.equals(race)) { forms.set(source, copy); return source; }
        if (!scope.equals("*")) {
            JsonObject remaining = original.deepCopy();
            remaining.addProperty("race", String.join(",", Arrays.stream(scope.split(",")).filter(id -> !id.equals(race)).toList()));
            forms.set(source, remaining);
        }
        forms.add(copy); return forms.size() - 1;
    }

    /**
     * Removes the race from every explicit entry with this identity and deletes entries left with
     * no races, so the race falls back to the shared form. The loop runs backwards so removals do
     * not shift indices it has yet to visit.
     */
    public static boolean inheritRace(JsonArray forms, String path, String identity, String race) {
        if (race.equals("*")) return false;
        boolean changed = false;
        for (int i = forms.size() - 1; i >= 0; i--) {
            JsonObject form = forms.get(i).getAsJsonObject();
            String scope = DivineForms.text(form, "race", "*");
            if (scope.equals("*") || !identity(form, path).equals(identity) || !accepts(form, race)) continue;
            List<String> remaining = Arrays.stream(scope.split(",")).filter(id -> !id.equals(race)).toList();
            if (remaining.isEmpty()) forms.remove(i);
            else { JsonObject copy = form.deepCopy(); copy.addProperty("race", String.join(",", remaining)); forms.set(i, copy); }
            changed = true;
        }
        return changed;
    }

    public static String uniqueId(JsonArray forms, String requested) {
        // Every character outside lowercase letters, digits and underscore becomes an underscore,
        // and upper case is not lowered, so "Rose Form" becomes "_ose__orm".
        String base = requested.replaceAll("[^a-z0-9_]", "_");
        if (base.isEmpty()) base = "custom";
        if (base.length() > 40) base = base.substring(0, 40);
        Set<String> used = new HashSet<>();
        forms.forEach(e -> used.add(DivineForms.text(e.getAsJsonObject(), "id", "")));
        String id = base; int suffix = 2;
        while (used.contains(id)) id = base + "_" + suffix++;
        return id;
    }

    /**
     * Checks only the shape: both arrays, the settings object, and object elements. Field values
     * inside forms are not checked.
     */
    public static void validateDocument(JsonObject root) {
        if (!root.has("kai") || !root.get("kai").isJsonArray() || !root.has("destroyer") || !root.get("destroyer").isJsonArray()
                || !root.has("settings") || !root.get("settings").isJsonObject())
            throw new IllegalArgumentException("Whole configuration requires kai/destroyer arrays and a settings object.");
        for (String path : List.of("kai", "destroyer"))
            for (JsonElement form : root.getAsJsonArray(path))
                if (!form.isJsonObject()) throw new IllegalArgumentException("Each form must be a JSON object.");
    }
}
