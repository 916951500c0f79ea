/*
 * Lets players edit divine-path forms inside an external form editor whose classes are found only
 * at runtime, by loading them by name and reaching into its screens through reflection. open shows
 * the browser, and loaded then gives the screen's form JSON a _kaipath block. rows,
 * serverSettings, pick and json add controls by invoking the screen's own methods through call.
 * Each control pairs a getter lambda with a setter lambda that edits the captured JsonObject in
 * place. field and call search the whole superclass chain, so private members declared on parent
 * classes are found too. The wizard helpers adapt the guided creation screens in the same way.
 */
package com.alviren.kaipath;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.common.ForgeConfigSpec;

/** Reflective integration with Ultra's native, client-side form utilities. */
@OnlyIn(Dist.CLIENT)
public final class DivineUltraClient {
    private DivineUltraClient() {}

    /**
     * Returns false only when a named class is not on the classpath, so callers can tell an absent
     * editor from a broken one. Any other reflective failure becomes an IllegalStateException. The
     * browser is shown first, and then the static request is invoked with zero and three empty
     * strings.
     */
    public static boolean open(Screen parent) {
        try {
            Screen browser = (Screen) Class.forName("com.dmzultra.client.utilities.FormBrowserScreen")
                    .getConstructor(Screen.class).newInstance(parent);
            Minecraft.m_91087_().m_91152_(browser);
            Class.forName("com.dmzultra.client.utilities.UtilitiesClient")
                    .getMethod("request", int.class, String.class, String.class, String.class)
                    .invoke(null, 0, "", "", "");
            return true;
        } catch (ClassNotFoundException absent) {
            return false;
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Could not open Ultra's native Forms browser", error);
        }
    }

    /**
     * getDeclaredField sees only fields declared on that exact class, so the loop walks from the
     * runtime class up through each superclass. The first declaration found wins, so a subclass
     * field hides a parent field of the same name. Reaching the top without a match throws
     * IllegalArgumentException.
     */
    public static Object field(Object screen, String name) {
        for (Class<?> type = screen.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(screen);
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException error) {
                throw new IllegalStateException(error);
            }
        }
        throw new IllegalArgumentException("Missing Ultra field " + name);
    }

    /**
     * Uses the same superclass search as the reading overload but stores value. A value of the
     * wrong type makes Field.set throw IllegalArgumentException, which is not caught here.
     */
    public static void field(Object screen, String name, Object value) {
        for (Class<?> type = screen.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(screen, value);
                return;
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException error) {
                throw new IllegalStateException(error);
            }
        }
        throw new IllegalArgumentException("Missing Ultra field " + name);
    }

    /**
     * Matches methods by name and argument count only, not by parameter types, so same-arity
     * overloads are tried in declaration order. An IllegalArgumentException from invoke, such as
     * one caused by a mismatched argument type, moves on to the next candidate. Exceptions thrown
     * inside the target method arrive wrapped as InvocationTargetException and become
     * IllegalStateException. The method's return value is passed back, or null for a void method.
     */
    public static Object call(Object screen, String name, Object... arguments) {
        for (Class<?> type = screen.getClass(); type != null; type = type.getSuperclass()) {
            for (java.lang.reflect.Method method : type.getDeclaredMethods()) {
                if (!method.getName().equals(name) || method.getParameterCount() != arguments.length) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    return method.invoke(screen, arguments);
                } catch (IllegalArgumentException ignored) {
                } catch (ReflectiveOperationException error) {
                    throw new IllegalStateException("Ultra control failed: " + name, error);
                }
            }
        }
        throw new IllegalArgumentException("Missing Ultra control " + name);
    }

    private static void note(Object screen, String text) {
        call(screen, "note", Component.m_237113_(text), 0xFFB8C0D0);
    }

    private static void text(Object screen, String label, Supplier<String> get, Consumer<String> set, int max) {
        // The trailing null supplies a fifth argument so that the editor's five-parameter text
        // method matches by count.
        call(screen, "text", label, get, set, max, null);
    }

    private static void number(Object screen, String label, Supplier<Double> get, DoubleConsumer set,
            double min, double max, boolean whole) {
        call(screen, "number", label, get, set, min, max, whole);
    }

    /**
     * Gson's getAsJsonObject returns null for a missing member, so a form without _kaipath makes
     * the chained call throw NullPointerException. Callers check has("_kaipath") first.
     */
    private static JsonObject meta(JsonObject form) {
        return form.getAsJsonObject("_kaipath").getAsJsonObject("definition");
    }

    /** Prepares the loaded form data of a divine-path file for editing. */
    public static void loaded(Object screen, JsonObject data, String original) {
        // Forms whose path DivineUltraForms.owns rejects are left untouched for the editor's
        // native handling.
        if (!DivineUltraForms.owns(DivineForms.text(data, "path", "")))
            return;
        JsonObject form = (JsonObject) field(screen, "form");
        // A form without _kaipath counts as new. It becomes a deep copy of the first entry in the
        // file's forms object, keeping that entry's native fields. Its copied definition is
        // renamed and loses requirements and masteredStats, so the new form does not inherit the
        // source's prerequisites or mastered endpoints. An empty forms object makes next() throw
        // NoSuchElementException.
        if (!form.has("_kaipath")) {
            JsonObject file = data.getAsJsonObject("file");
            JsonObject entries = file.getAsJsonObject("forms");
            Map.Entry<String, JsonElement> first = entries.entrySet().iterator().next();
            JsonObject first_form = first.getValue().getAsJsonObject();
            JsonObject m = first_form.getAsJsonObject("_kaipath").deepCopy();
            JsonObject d = m.getAsJsonObject("definition");
            d.addProperty("name", "New Divine Form");
            d.remove("requirements"); d.remove("masteredStats");
            form = first_form.deepCopy();
            form.add("_kaipath", m);
            // Writes the copy back so later reads of the form field return this new object.
            field(screen, "form", form);
        }
        // Server settings from the file are deep-copied onto every managed form, new or existing,
        // so serverSettings can edit them there without touching the file object.
        if (data.getAsJsonObject("file").getAsJsonObject("_kaipath").has("settings"))
            form.getAsJsonObject("_kaipath").add("settings", data.getAsJsonObject("file").getAsJsonObject("_kaipath").get("settings").deepCopy());
    }

    public static boolean managed(Object screen) {
        return DivineUltraForms.owns((String) field(screen, "path"));
    }

    /** Adds the divine-path rows to Ultra's simple or advanced form editor. */
    public static void rows(Object screen, boolean simple) {
        JsonObject form = (JsonObject) field(screen, "form");
        if (!form.has("_kaipath")) return;
        JsonObject d = meta(form);
        if (simple) {
            call(screen, "problemsAndMessage");
            text(screen, "Display name", () -> (String) field(screen, "displayName"), s -> field(screen, "displayName", s), 80);
            note(screen, "Use All fields for Ultra's native appearance, model, speed and individual stat controls.");
            // Multipliers are read with a fallback of 1 and stored as raw doubles on the form
            // itself, not on the definition. For example, entering 1.5 for str stores
            // strMultiplier = 1.5.
            for (String stat : java.util.List.of("str", "skp", "pwr", "def", "stm", "vit", "ene"))
            {
                String key = stat + "Multiplier";
                number(screen, stat.toUpperCase(Locale.ROOT) + " multiplier", () -> DivineForms.number(form, key, 1),
                        n -> form.addProperty(key, n), 0, 100, false);
            }
            // A lambda passed into call's Object varargs needs an explicit target type, so the
            // getter and setter are cast to Supplier and Consumer.
            for (String key : java.util.List.of("auraColor", "hairColor", "eye1Color", "eye2Color"))
                call(screen, "colour", key, (Supplier<String>) () -> DivineForms.text(form, key, ""),
                        (Consumer<String>) s -> form.addProperty(key, s), true);
        }
        note(screen, "Divine progression — saved in the server's divine configuration");
        note(screen, "Scope: " + DivineForms.text(d, "race", "*") + "; " + DivineForms.text(d, "path", "kai")
                + ". Editing a race creates its own override. Shared defaults affect all inheriting races.");
        // The setter writes only while originalKey is empty, which means the form has no existing
        // key. Edits to an existing form's ID are ignored.
        text(screen, "Internal ID (new forms only)", () -> (String) field(screen, "key"),
                s -> { if (((String) field(screen, "originalKey")).isEmpty()) field(screen, "key", s); }, 48);
        note(screen, "Existing internal IDs are stable. Rename the display name; use Copy for a new mastery identity.");
        text(screen, "Description", () -> DivineForms.text(d, "description", ""), s -> d.addProperty("description", s), 2000);
        // The default group name depends on the path: kai gives Kai Forms, and any other path
        // gives Destroyer Forms.
        text(screen, "Group display name", () -> DivineForms.text(d, "groupName",
                DivineForms.text(d, "path", "kai").equals("kai") ? "Kai Forms" : "Destroyer Forms"), s -> d.addProperty("groupName", s), 80);
        java.util.List<String> ranks = DivineForms.text(d, "path", "kai").equals("kai")
                ? java.util.List.of("CANDIDATE", "TRAINING", "SUPREME_KAI")
                : java.util.List.of("CANDIDATE", "APPRENTICE", "DESTROYER");
        pick(screen, d, "rank", "Required earned rank", ranks,
                DivineForms.text(d, "path", "kai").equals("kai") ? "TRAINING" : "DESTROYER");
        pick(screen, d, "resource", "Activation / upkeep resource", java.util.List.of("creation", "destruction", "ki", "stamina", "health"),
                DivineForms.text(d, "path", "kai").equals("kai") ? "creation" : "destruction");
        // The fallbacks are 3600 for masterySeconds, 2 for drain and 25 for activationCost.
        // masterySeconds has a minimum of 1, while the others allow 0. Writes cast to int, so a
        // value of 12.9 would be stored as 12.
        for (String key : java.util.List.of("activationCost", "drain", "masterySeconds"))
            number(screen, key.equals("drain") ? "Resource upkeep per second" : key,
                    () -> DivineForms.number(d, key, key.equals("masterySeconds") ? 3600 : key.equals("drain") ? 2 : 25),
                    n -> d.addProperty(key, (int) n), key.equals("masterySeconds") ? 1 : 0, 1_000_000, true);
        // enabled and hakaiStacking default to true, and completedMastery defaults to true only on
        // the kai path. allowStacks defaults to the definition's stack flag or STACK_FORMS, and
        // potentialStacking defaults to POTENTIAL_STACKING. Each fallback is computed once while
        // the rows are built.
        for (String key : java.util.List.of("enabled", "completedMastery", "potentialStacking", "allowStacks", "hakaiStacking")) {
            boolean fallback = switch (key) {
                case "enabled", "hakaiStacking" -> true;
                case "completedMastery" -> DivineForms.text(d, "path", "kai").equals("kai");
                case "allowStacks" -> DivineForms.flag(d, "stack", false) || DivinePowerConfig.STACK_FORMS.get();
                default -> DivinePowerConfig.POTENTIAL_STACKING.get();
            };
            // Setting allowStacks also writes the native formStackable field, so the two flags
            // stay equal.
            call(screen, "toggle", key, (Supplier<Boolean>) () -> DivineForms.flag(d, key, fallback),
                    (Consumer<Boolean>) b -> { d.addProperty(key, b); if (key.equals("allowStacks")) form.addProperty("formStackable", b); });
        }
        note(screen, "Requirements JSON: [{\"skill\":\"skill_id\",\"level\":1}], group/form/mastery/stack, or Kai trial/count.");
        json(screen, d, "requirements", "Prerequisites JSON", new JsonArray());
        note(screen, "Mastered stats JSON: individual full-mastery endpoints, e.g. {\"STR\":2.5,\"DEF\":2.0}. Native maxStatsMultiplier applies otherwise.");
        json(screen, d, "masteredStats", "Full-mastery stat endpoints", new JsonObject());
        if (!simple) note(screen, "Native skill unlock/mastery-rate fields are managed by the divine path. Edit the divine controls above instead.");
        // Settings rows appear only in the advanced editor, and only when loaded copied settings
        // onto this form.
        if (!simple && form.getAsJsonObject("_kaipath").has("settings"))
            serverSettings(screen, form.getAsJsonObject("_kaipath").getAsJsonObject("settings"));
    }

    /**
     * Only keys under angel., angelSparring. and angelOffices. get rows. The JSON kind of each
     * value picks the control: arrays get a JSON text box, booleans a toggle and numbers a bounded
     * number field. Strings and other kinds get no row.
     */
    private static void serverSettings(Object screen, JsonObject s) {
        note(screen, "Angel combat, sparring and office limits — shared server settings, saved with this form.");
        for (String key : s.keySet()) {
            if (!key.startsWith("angel.") && !key.startsWith("angelSparring.") && !key.startsWith("angelOffices.")) continue;
            JsonElement value = s.get(key);
            if (value.isJsonArray())
                json(screen, s, key, key + " (JSON)", new JsonArray());
            else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean())
                call(screen, "toggle", key, (Supplier<Boolean>) () -> s.get(key).getAsBoolean(), (Consumer<Boolean>) b -> s.addProperty(key, b));
            else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                // The bounds come from the Forge config spec. DivineFormAdmin.values maps the key
                // to its ConfigValue, and that value's path finds the ValueSpec whose range
                // supplies min and max. A key missing from values leaves config null, and getPath
                // then throws NullPointerException.
                var config = (ForgeConfigSpec.ConfigValue<?>) DivineFormAdmin.values().get(key);
                var spec = (ForgeConfigSpec.ValueSpec) DivinePowerConfig.SPEC.getSpec().get(config.getPath());
                var range = spec.getRange();
                // An Integer default marks the setting as whole, so writes cast to int (7.8
                // becomes 7). Other numbers are stored as doubles.
                boolean whole = spec.getDefault() instanceof Integer;
                number(screen, key, () -> s.get(key).getAsDouble(),
                        n -> s.addProperty(key, whole ? (Number) (int) n : (Number) n),
                        ((Number) range.getMin()).doubleValue(), ((Number) range.getMax()).doubleValue(), whole);
            }
        }
    }

    /**
     * An unset key shows the fallback, but nothing is written until the user picks a choice.
     */
    private static void pick(Object screen, JsonObject d, String key, String label, java.util.List<String> choices, String fallback) {
        call(screen, "pick", label, (Supplier<String>) () -> DivineForms.text(d, key, fallback),
                (Consumer<String>) s -> d.addProperty(key, s), choices, false);
    }

    /**
     * An absent key shows the fallback's JSON text, a primitive shows its raw string, and anything
     * else shows its JSON text. Input that parses is stored as JSON. Input that fails to parse is
     * stored as a plain string, so a half-typed array survives and is shown back as typed.
     */
    private static void json(Object screen, JsonObject d, String key, String label, JsonElement fallback) {
        text(screen, label, () -> !d.has(key) ? fallback.toString() : d.get(key).isJsonPrimitive()
                ? d.get(key).getAsString() : d.get(key).toString(), s -> {
            try { d.add(key, com.google.gson.JsonParser.parseString(s)); }
            catch (RuntimeException invalid) { d.addProperty(key, s); }
        }, 16_000);
    }

    /** Reads the divine catalogue stamp from Ultra's client catalogue. */
    public static String catalogueStamp() {
        // Returns an empty string when kaipathStamp is absent. Unlike open, a missing class is not
        // treated as absent here; it becomes an IllegalStateException.
        try {
            JsonObject catalogue = (JsonObject) Class.forName("com.dmzultra.client.utilities.UtilitiesClient")
                    .getMethod("catalogue").invoke(null);
            return DivineForms.text(catalogue, "kaipathStamp", "");
        } catch (ReflectiveOperationException error) { throw new IllegalStateException(error); }
    }

    /** Adds Kai/Destroyer options to Ultra's ordinary group wizard. */
    public static void wizardRows(Object screen, Supplier<String> path, Consumer<String> setPath,
            Supplier<Boolean> stack, Consumer<Boolean> setStack, Supplier<Boolean> all, Consumer<Boolean> setAll) {
        // The caller owns every getter and setter, so this method keeps no state of its own.
        call(screen, "pick", "Form group type", path, setPath, java.util.List.of("native", "kai", "destroyer"), false);
        call(screen, "toggle", "Divine stack group", stack, setStack);
        call(screen, "toggle", "Divine group for all races (*)", all, setAll);
        note(screen, "Kai/Destroyer groups use earned path requirements and Creation/Destruction Energy. Native groups use Ultra's normal settings.");
    }

    /** Adapts Ultra's guided wizard to divine strength and activation inputs. */
    public static void wizardStrength(Object screen) {
        try {
            Class<?> step = Class.forName("com.dmzultra.client.utilities.FormLineScreen$Step");
            Object back = call(screen, "back", step.getMethod("valueOf", String.class).invoke(null, "WHAT"));
            Class<?> look = Class.forName("com.dmzultra.client.ui.UltraUi$Look");
            Object normal = look.getMethod("valueOf", String.class).invoke(null, "NORMAL");
            Class<?> foot = Class.forName("com.dmzultra.client.utilities.GuidedScreen$Foot");
            Runnable next = () -> call(screen, "fromStrength");
            Object forward = foot.getMethod("of", Component.class, look, Runnable.class)
                    .invoke(null, Component.m_237113_("Next: appearance"), normal, next);
            call(screen, "footer", back, java.util.List.of(forward));
        } catch (ReflectiveOperationException error) { throw new IllegalStateException(error); }
        call(screen, "area", 40, 12, ((Integer) field(screen, "w")) - 24);
        call(screen, "problemRows");
        note(screen, "Divine strength and activation energy. Change rank, upkeep, mastery and stacking after creation in the form editor.");
        // The strength and priceText arrays are edited in place through index, so the screen sees
        // changes without any write-back.
        int count = (Integer) field(screen, "count");
        int[] strengths = (int[]) field(screen, "strength");
        String[] prices = (String[]) field(screen, "priceText");
        java.util.List<?> presets;
        try {
            presets = (java.util.List<?>) Class.forName("com.dmzultra.utilities.FormGuide")
                    .getField("STRENGTHS").get(null);
        } catch (ReflectiveOperationException error) { throw new IllegalStateException(error); }
        java.util.List<String> names = new java.util.ArrayList<>();
        // Each preset's nameKey is translated into a display name. A list position equals the
        // preset index, which is the value strengths stores.
        for (Object preset : presets) names.add(Component.m_237115_((String) call(preset, "nameKey")).getString());
        for (int i = 0; i < count; i++) {
            int index = i;
            String name = (String) call(screen, "formName", i);
            // Picking stores the chosen name's index through indexOf. If two presets translate to
            // the same name, the first one's index is stored.
            call(screen, "pick", name + " — strength", (Supplier<String>) () -> names.get(strengths[index]),
                    (Consumer<String>) s -> strengths[index] = names.indexOf(s), names, false);
            // Activation energy is kept as text. Text that does not parse shows 25, and writes
            // store the integer part, so 40.6 becomes "40".
            number(screen, name + " — activation energy", () -> {
                try { return Double.parseDouble(prices[index]); } catch (RuntimeException e) { return 25D; }
            }, n -> prices[index] = Integer.toString((int) n), 0, 1_000_000, true);
        }
    }
}
