/*
 * Applies a preview's cosmetic choices to a living entity's stats character and undoes them
 * afterwards. begin looks up the character, changes turns the JSON "form" and "headBones" parts
 * into a map of character field name to new string value, and apply writes those values by
 * reflection while a Scope records each old value. Closing the Scope writes the recorded values
 * back in the order they were changed, so it belongs in a try-with-resources around rendering. If
 * a lookup fails, or the stats classes cannot be loaded, the caller gets an inert Scope; if one
 * write fails, the writes already made are rolled back at once.
 */
package com.alviren.kaipath.ultra.consumers.legacymechanics;

import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;

/** Applies one preview frame's cosmetic selections to one subject and guarantees restoration. */
public final class PreviewAppearance {
    private PreviewAppearance() {
    }

    /**
     * The race, group and form triple handed to the form-known predicate so a combination can be
     * checked as one value.
     */
    public record Form(String race, String group, String form) {
    }

    /** Restores every changed value when the render scope closes. */
    public static final class Scope implements AutoCloseable {
        private final Object character;
        /**
         * Keyed by reflected field, in application order, holding the value each field had before
         * its first write.
         */
        private final Map<Field, Object> previous = new LinkedHashMap<>();
        /**
         * Guards against a second restore: apply closes the scope itself when a change fails, and
         * the caller's later close must then do nothing.
         */
        private boolean closed;

        private Scope(Object character) {
            this.character = character;
        }

        @Override
        public void close() {
            if (closed) {
                return;
            }
            closed = true;
            for (Map.Entry<Field, Object> entry : previous.entrySet()) {
                try {
                    entry.getKey().set(character, entry.getValue());
                } catch (IllegalAccessException unexpected) {
                    throw new IllegalStateException("Cannot restore preview appearance", unexpected);
                }
            }
        }
    }

    /**
     * Applies the requested changes to the entity's character; if any change cannot be applied,
     * every value already changed is restored.
     */
    public static Scope begin(LivingEntity entity, JsonObject parts) {
        // A scope with no character and no recorded fields makes close a no-op.
        if (entity == null || parts == null) {
            return new Scope(null);
        }
        try {
            StatsData data = StatsProvider.get(StatsCapability.INSTANCE, entity).resolve().orElse(null);
            if (data == null) {
                return new Scope(null);
            }
            com.dragonminez.common.stats.character.Character character = data.getCharacter();
            // The three predicates are bound to ConfigManager lookups here; changes takes them as
            // parameters so it can be driven with other checks.
            return apply(character, changes(character.getRaceName(), parts,
                    ConfigManager::isRaceLoaded,
                    value -> ConfigManager.getForm(value.race(), value.group(), value.form()) != null,
                    (group, form) -> ConfigManager.getStackForm(group, form) != null));
        } catch (RuntimeException | LinkageError unavailable) {
            // LinkageError is caught with runtime failures, so stats classes that cannot be loaded
            // give an inert scope and the render is not interrupted.
            return new Scope(null);
        }
    }

    /**
     * True only when the tail flag is set and the race name equals "saiyan" ignoring case; any
     * lookup failure gives false.
     */
    public static boolean hasRaceTail(LivingEntity entity) {
        try {
            StatsData data = StatsProvider.get(StatsCapability.INSTANCE, entity).resolve().orElse(null);
            return data != null
                            && data.getCharacter().isHasSaiyanTail()
                            && "saiyan".equalsIgnoreCase(data.getCharacter().getRaceName());
        } catch (RuntimeException | LinkageError unavailable) {
            return false;
        }
    }

    static Map<String, String> changes(
            String currentRace,
            JsonObject parts,
            Predicate<String> raceKnown,
            Predicate<Form> formKnown,
            BiPredicate<String, String> stackKnown
    ) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        if (parts == null) {
            return result;
        }
        if (parts.has("form") && parts.get("form").isJsonObject()) {
            JsonObject value = parts.getAsJsonObject("form");
            String race = BodyPartWire.text(value, "race");
            // A missing or blank race falls back to the subject's current race, so a form-only
            // request is checked against that race.
            if (race.isEmpty()) {
                race = currentRace;
            }
            String group = BodyPartWire.text(value, "group");
            String form = BodyPartWire.text(value, "form");
            // True as soon as either key is present, even with an empty value, which marks the
            // request as setting the active form.
            boolean incompleteActiveForm = value.has("group") || value.has("form");
            // Present race, group and form must be JSON strings and the race must be known; then
            // the request passes if it names no group or form, clears both, or names a known form.
            // Example: {"group":"x"} on a subject whose race is "saiyan" tests the form ("saiyan",
            // "x", "") and emits nothing from this block if that form is rejected.
            if (stringFields(value, "race", "group", "form")
                    && raceKnown.test(race)
                    && (!incompleteActiveForm
                            || (group.isEmpty() && form.isEmpty())
                            || formKnown.test(new Form(race, group, form)))) {
                boolean raceChanged = !race.equalsIgnoreCase(currentRace);
                // Only an explicitly given race is written, so the fallback to the current race
                // never becomes a race change.
                if (value.has("race") && !BodyPartWire.text(value, "race").isEmpty()) {
                    result.put("race", race);
                }
                // A race change also rewrites the active form, so a form chosen under the old race
                // is not left paired with the new one.
                if (incompleteActiveForm || raceChanged) {
                    result.put("activeFormGroup", group);
                    result.put("activeForm", form);
                }
                String stackGroup = BodyPartWire.text(value, "stackGroup");
                String stackForm = BodyPartWire.text(value, "stackForm");
                // Stack form is written when its keys appear or the race changed, provided any
                // present keys are strings and the pair is either both empty or a known stack
                // form.
                if ((value.has("stackGroup") || value.has("stackForm") || raceChanged)
                        && stringFields(value, "stackGroup", "stackForm")
                        && ((stackGroup.isEmpty() && stackForm.isEmpty()) || stackKnown.test(stackGroup, stackForm))) {
                    result.put("activeStackFormGroup", stackGroup);
                    result.put("activeStackForm", stackForm);
                }
            }
        }
        if (parts.has("headBones") && parts.get("headBones").isJsonObject()) {
            JsonObject head = parts.getAsJsonObject("headBones");
            // A string token takes priority over the pieces array.
            if (head.has("token") && head.get("token").isJsonPrimitive()
                    && head.get("token").getAsJsonPrimitive().isString()) {
                result.put("activeHeadBone", head.get("token").getAsString());
            } else if (head.has("pieces") && head.get("pieces").isJsonArray()) {
                ArrayList<String> pieces = new ArrayList<>();
                for (JsonElement element : head.getAsJsonArray("pieces")) {
                    if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                        pieces.add(element.getAsString());
                    }
                }
                // Non-string pieces are dropped, and the kept ones are joined with "+": ["a", 3,
                // "b"] gives "a+b". An empty array writes "" to clear the head bone, but a
                // non-empty array with no strings writes nothing.
                if (!pieces.isEmpty() || head.getAsJsonArray("pieces").isEmpty())
                    result.put("activeHeadBone", String.join("+", pieces));
            }
        }
        return result;
    }

    /**
     * Absent names pass; a present name fails unless its value is a JSON string primitive.
     */
    private static boolean stringFields(JsonObject object, String... names) {
        for (String name : names) {
            if (object.has(name)
                    && (!object.get(name).isJsonPrimitive() || !object.get(name).getAsJsonPrimitive().isString())) {
                return false;
            }
        }
        return true;
    }

    static Scope apply(Object character, Map<String, String> changes) {
        Scope scope = new Scope(character);
        if (character == null) {
            return scope;
        }
        try {
            for (Map.Entry<String, String> change : changes.entrySet()) {
                // Only fields declared on the character's own class are found; a missing name
                // throws and triggers the rollback below.
                Field field = character.getClass().getDeclaredField(change.getKey());
                // Only non-final String fields may be changed, so a key naming any other kind of
                // field aborts the whole application.
                if (field.getType() != String.class || Modifier.isFinal(field.getModifiers())) {
                    throw new IllegalArgumentException("Not a cosmetic string field");
                }
                field.setAccessible(true);
                // The old value is recorded before the write, so a failure on a later key still
                // restores this one.
                scope.previous.put(field, field.get(character));
                field.set(character, change.getValue());
            }
            // When the race or active form changes, the oozaru cache is recomputed, and its
            // previous value is saved first so close restores it along with the strings.
            if (character instanceof com.dragonminez.common.stats.character.Character dmzCharacter
                    && (changes.containsKey("race") || changes.containsKey("activeForm"))) {
                Field oozaruCache = character.getClass().getDeclaredField("oozaruCached");
                oozaruCache.setAccessible(true);
                scope.previous.put(oozaruCache, oozaruCache.get(character));
                dmzCharacter.updateOozaruCache();
            }
        } catch (ReflectiveOperationException | RuntimeException unavailable) {
            // Restores everything written so far and marks the scope closed; the caller still
            // receives it and can close it again without effect.
            scope.close();
        }
        return scope;
    }

}
