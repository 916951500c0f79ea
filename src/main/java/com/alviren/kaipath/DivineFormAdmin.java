/*
 * Serves the server-side admin path for divine power configuration. It exposes three boolean
 * feature switches, flattens the config spec into dotted setting keys, and builds a JSON snapshot
 * holding the kai forms, the destroyer forms and the settings. It also checks an edited snapshot,
 * applies it with rollback and pushes the result to clients. A static revision counter goes up
 * after each successful change or reload, and save compares it with the editor's revision to turn
 * away stale edits. After a change, each online player is validated, reconciled and sent a fresh
 * snapshot. Writes run in a fixed order: receive, then SPEC.save, then DivineFormFiles.persist,
 * and on failure the state from prior() is applied again.
 */
package com.alviren.kaipath;

import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.config.FormConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.LoggerFactory;

public final class DivineFormAdmin {
    /**
     * Counter for optimistic concurrency, sent to editors by open and compared in save;
     * setFeature, save, commit and reloaded increment it only after they succeed.
     */
    private static int revision;
    /**
     * Upper bound in characters; save checks it against the raw string and commit against the
     * serialized tree.
     */
    public static final int MAX_JSON = 131072;

    private DivineFormAdmin() {}

    /**
     * Fixed key-to-switch map in insertion order; these keys, plus "reset", are the only ones
     * setFeature accepts.
     */
    public static Map<String, ForgeConfigSpec.BooleanValue> featureSwitches() {
        Map<String, ForgeConfigSpec.BooleanValue> result = new LinkedHashMap<>();
        result.put("features.enabled", DivinePowerConfig.FEATURES_ENABLED);
        result.put("kai.enabled", DivinePowerConfig.KAI_ENABLED);
        result.put("destroyer.hakaishinEnabled", DivinePowerConfig.DESTROYER_ENABLED);
        return result;
    }

    /**
     * Requires permission level 2 (the level commit reports) and a value of 0 or 1, even for
     * "reset", which switches all three off. For example, ("kai.enabled", 1) sets KAI_ENABLED to
     * true.
     */
    public static void setFeature(ServerPlayer player, String key, int value) {
        if (!player.m_20310_(2) || value < 0 || value > 1) return;
        Map<String, ForgeConfigSpec.BooleanValue> switches = featureSwitches();
        if (!key.equals("reset") && !switches.containsKey(key)) return;
        // Captured before any change so a failed SPEC.save can put the in-memory values back.
        Map<ForgeConfigSpec.BooleanValue, Boolean> previous = new LinkedHashMap<>();
        switches.values().forEach(setting -> previous.put(setting, setting.get()));
        try {
            if (key.equals("reset")) {
                switches.values().forEach(setting -> setting.set(false));
            } else {
                switches.get(key).set(value == 1);
            }
            DivinePowerConfig.SPEC.save();
        } catch (RuntimeException e) {
            previous.forEach(ForgeConfigSpec.BooleanValue::set);
            KaiService.msg(player, "Divine feature settings were not saved: " + e.getMessage());
            return;
        }
        // Bumped only after a successful save, so an editor opened earlier is refused as stale on
        // its next save.
        revision++;
        player.f_8924_.m_6846_().m_11314_().forEach(p -> {
            DivinePowerService.validate(p);
            AngelPowerService.reconcile(p);
            sendSettings(p);
        });
    }

    /**
     * Returns every spec value keyed by its dotted path, with the angel, angelSparring and
     * angelOffices sections removed so the editor cannot read or write them.
     */
    public static Map<String, ForgeConfigSpec.ConfigValue<?>> values() {
        Map<String, ForgeConfigSpec.ConfigValue<?>> result = new LinkedHashMap<>();
        collect("", DivinePowerConfig.SPEC.getValues().valueMap(), result);
        result.keySet().removeIf(key -> key.startsWith("angel.")
                || key.startsWith("angelSparring.") || key.startsWith("angelOffices."));
        return result;
    }

    /**
     * Recurses into nested configs and builds the path as it goes; for example, key "forms" inside
     * section "kai" becomes "kai.forms".
     */
    private static void collect(String prefix, Map<String, Object> map,
                                Map<String, ForgeConfigSpec.ConfigValue<?>> out) {
        map.forEach((key, value) -> {
            String path = prefix.isEmpty() ? key : prefix + "." + key;
            if (value instanceof ForgeConfigSpec.ConfigValue<?> setting) out.put(path, setting);
            else if (value instanceof UnmodifiableConfig nested) collect(path, nested.valueMap(), out);
        });
    }

    /**
     * Each stored form string is parsed back into a JSON element, so the snapshot holds real
     * objects rather than quoted strings.
     */
    public static JsonObject snapshot() {
        JsonObject root = new JsonObject();
        JsonArray kai = new JsonArray();
        JsonArray destroyer = new JsonArray();
        DivinePowerConfig.KAI_FORMS.get().forEach(s -> kai.add(JsonParser.parseString(s)));
        DivinePowerConfig.DESTROYER_FORMS.get().forEach(s -> destroyer.add(JsonParser.parseString(s)));
        // When no destroyer forms are stored and the legacy flag is on, the snapshot offers the
        // built-in legacy form and sets the legacy flag to false. Saving the snapshot unchanged
        // therefore turns the legacy form into a stored one.
        boolean migrate = destroyer.isEmpty() && DivinePowerConfig.DESTROYER_LEGACY.get();
        if (migrate) destroyer.add(DivineForms.legacyDestroyer());
        root.add("kai", kai);
        root.add("destroyer", destroyer);
        JsonObject settings = new JsonObject();
        values().forEach((key, value) -> {
            // Form lists are left out here because they already appear in the kai and destroyer
            // arrays, and validation rejects them as settings.
            if (!key.endsWith(".forms")) settings.add(key, DivineForms.GSON.toJsonTree(value.get()));
        });
        if (migrate) settings.addProperty("destroyer.legacyHakaishinWhenEmpty", false);
        root.add("settings", settings);
        DivineFormFiles.snapshot(root);
        return root;
    }

    /** Empty string means valid. */
    public static String validation(JsonObject root, Set<String> races) {
        // Checks the forms first, then the settings, and returns the first problem found. Any
        // runtime exception, such as a missing array, a wrong JSON type or a bad form, is reported
        // by its message, or by a generic schema message when it has none.
        try {
            List<String> kai = strings(root.getAsJsonArray("kai"));
            List<String> destroyer = strings(root.getAsJsonArray("destroyer"));
            // The cap is on both lists together; for example, 200 kai forms plus 57 destroyer
            // forms (257) is rejected.
            if (kai.size() + destroyer.size() > 256) return "At most 256 form definitions are supported.";
            for (DivineForms.Definition d : DivineForms.catalogue(kai, destroyer)) {
                // "*" accepts any race; otherwise the value is a comma-separated list, and every
                // race in it must be installed.
                if (!d.race().equals("*")) for (String race : d.race().split(",")) {
                    if (!races.contains(race)) return d.id() + ": race is not installed: " + race;
                }
                // The result is discarded, so only an exception from building the native data
                // matters here. For "*" it uses the first installed race, or "human" when none are
                // installed.
                d.nativeData(d.race().equals("*") ? races.stream().findFirst().orElse("human")
                        : d.race().split(",")[0]);
                for (JsonElement element : d.requirements()) {
                    JsonObject r = element.getAsJsonObject();
                    // Skill names are checked only when a skills config is loaded; without one,
                    // any skill passes.
                    if (r.has("skill") && ConfigManager.getSkillsConfig() != null
                            && !ConfigManager.getSkillsConfig().getSkills()
                            .containsKey(r.get("skill").getAsString())) {
                        return d.id() + ": unknown skill " + r.get("skill").getAsString();
                    }
                    // Groups that DivineForms does not manage must resolve to existing forms for
                    // each installed race the definition accepts. The "stack" flag switches the
                    // lookup to stack forms, whose lookup takes no race.
                    if (r.has("group") && !DivineForms.managed(r.get("group").getAsString())) {
                        for (String race : races) if (d.accepts(race)) {
                            FormConfig.FormData target = DivineForms.flag(r, "stack", false)
                                    ? ConfigManager.getStackForm(r.get("group").getAsString(), r.get("form").getAsString())
                                    : ConfigManager.getForm(race, r.get("group").getAsString(),
                                    r.get("form").getAsString());
                            if (target == null) return d.id() + ": unknown native prerequisite for " + race + ": "
                                    + r.get("group").getAsString() + ":" + r.get("form").getAsString();
                        }
                    }
                }
            }
            JsonObject settings = root.getAsJsonObject("settings");
            Map<String, ForgeConfigSpec.ConfigValue<?>> values = values();
            for (Map.Entry<String, JsonElement> entry : settings.entrySet()) {
                ForgeConfigSpec.ConfigValue<?> value = values.get(entry.getKey());
                // A key must exist in values() and must not be a form list, so the settings object
                // produced by snapshot passes unchanged.
                if (value == null || entry.getKey().endsWith(".forms")) return "Unknown setting: " + entry.getKey();
                Object parsed = settingValue(value, entry.getValue());
                // The spec's own validator applies the declared range or allowed values to the
                // converted value.
                ForgeConfigSpec.ValueSpec spec = DivinePowerConfig.SPEC.getSpec().get(value.getPath());
                if (!spec.test(parsed)) return "Invalid value for " + entry.getKey();
            }
            return "";
        } catch (RuntimeException e) {
            return e.getMessage() == null ? "Invalid JSON schema." : e.getMessage();
        }
    }

    private static List<String> strings(JsonArray array) {
        List<String> result = new ArrayList<>();
        // Each element is serialized to compact JSON text, which is the form the form-list
        // settings store.
        for (JsonElement e : array) result.add(e.toString());
        return result;
    }

    /**
     * Converts the JSON by the type of the current value. For an integer, 3.0 gives 3, 3.5 is
     * rejected, and values beyond the int range throw in toIntExact. A list needs exactly four
     * whole numbers from 0 to 10000, such as [0,2,4,8]. Any other type is read as a string.
     */
    private static Object settingValue(ForgeConfigSpec.ConfigValue<?> value, JsonElement json) {
        Object old = value.get();
        if (old instanceof Boolean) {
            if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isBoolean()) return json.getAsBoolean();
            throw new IllegalArgumentException("Expected boolean");
        }
        if (old instanceof Integer) {
            double n = json.getAsDouble();
            if (!Double.isFinite(n) || n != Math.floor(n)) throw new IllegalArgumentException("Expected integer");
            return Math.toIntExact((long) n);
        }
        if (old instanceof Double) {
            double n = json.getAsDouble();
            if (!Double.isFinite(n)) throw new IllegalArgumentException("Expected finite number");
            return n;
        }
        if (old instanceof List) {
            List<Integer> list = new ArrayList<>();
            json.getAsJsonArray().forEach(e -> {
                double n = e.getAsDouble();
                if (!Double.isFinite(n) || n != Math.floor(n) || n < 0 || n > 10_000) {
                    throw new IllegalArgumentException("Expected nonnegative integer slot limits");
                }
                list.add((int) n);
            });
            if (list.size() != 4) throw new IllegalArgumentException("Career limits require four entries (ranks 0..3)");
            return list;
        }
        return json.getAsString();
    }

    /**
     * A raw type allows setting a wildcard-typed value with an Object.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void set(ForgeConfigSpec.ConfigValue value, Object parsed) {
        value.set(parsed);
    }

    /**
     * Snapshot of the stored state for rollback, without the legacy form that snapshot offers.
     */
    private static JsonObject prior() {
        // Read before calling snapshot(), which injects the legacy form. Rollback must restore an
        // empty destroyer list with the legacy flag true; otherwise the migration would be
        // persisted.
        boolean legacy = DivinePowerConfig.DESTROYER_FORMS.get().isEmpty() && DivinePowerConfig.DESTROYER_LEGACY.get();
        JsonObject old = snapshot();
        if (legacy) {
            old.add("destroyer", new JsonArray());
            old.getAsJsonObject("settings").addProperty("destroyer.legacyHakaishinWhenEmpty", true);
        }
        return old;
    }

    /**
     * Applies a snapshot without checking it, so callers pass either a tree that passed validation
     * or the output of prior(). Unknown setting keys are skipped, and cached definitions are
     * invalidated last.
     */
    public static void receive(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        DivinePowerConfig.KAI_FORMS.set(strings(root.getAsJsonArray("kai")));
        DivinePowerConfig.DESTROYER_FORMS.set(strings(root.getAsJsonArray("destroyer")));
        Map<String, ForgeConfigSpec.ConfigValue<?>> values = values();
        root.getAsJsonObject("settings").entrySet().forEach(e -> {
            ForgeConfigSpec.ConfigValue<?> v = values.get(e.getKey());
            if (v != null) set(v, settingValue(v, e.getValue()));
        });
        DivineForms.invalidate();
    }

    /**
     * Order: permission, revision match, size, parse, validation, apply with rollback, revision
     * bump, broadcast, then reopen the editor with a message. Every runtime failure, including the
     * wrapped rethrow, reaches the outer catch and is reported through open.
     */
    public static void save(ServerPlayer player, int expectedRevision, String json) {
        if (!player.m_20310_(2)) return;
        if (expectedRevision != revision) {
            open(player, "Settings changed since this editor was opened. Reload before saving.");
            return;
        }
        try {
            if (json.length() > MAX_JSON) throw new IllegalArgumentException("Configuration exceeds editor size limit.");
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            String error = validation(root, ConfigManager.getAllRaceCharacters().keySet());
            if (!error.isEmpty()) {
                open(player, error);
                return;
            }
            // Taken before receive changes anything, so it holds the state to return to.
            JsonObject old = prior();
            try {
                receive(root.toString());
                DivinePowerConfig.SPEC.save();
                DivineFormFiles.persist(root);
            } catch (RuntimeException | IOException e) {
                // Reverts memory and the config file, then rethrows so the outer catch reports the
                // cause.
                receive(old.toString());
                DivinePowerConfig.SPEC.save();
                throw new IllegalStateException(e.getMessage(), e);
            }
            revision++;
            player.f_8924_.m_6846_().m_11314_().forEach(p -> {
                DivinePowerService.validate(p);
                AngelPowerService.reconcile(p);
                sendSettings(p);
            });
            open(player, "Saved, persisted and synchronized to connected clients.");
        } catch (RuntimeException e) {
            open(player, "Not saved: " + e.getMessage());
        }
    }

    /**
     * Same pipeline as save, minus the revision check. It returns "" on success or an error
     * message instead of reopening the editor.
     */
    public static String commit(ServerPlayer player, JsonObject root) {
        if (!player.m_20310_(2)) return "Operator permission level 2 is required.";
        if (root.toString().length() > MAX_JSON) return "Configuration exceeds editor size limit.";
        String error = validation(root, ConfigManager.getAllRaceCharacters().keySet());
        if (!error.isEmpty()) return error;
        JsonObject old = prior();
        try {
            receive(root.toString());
            DivinePowerConfig.SPEC.save();
            DivineFormFiles.persist(root);
        } catch (RuntimeException | IOException e) {
            receive(old.toString());
            DivinePowerConfig.SPEC.save();
            return "Not saved: " + e.getMessage();
        }
        revision++;
        player.f_8924_.m_6846_().m_11314_().forEach(p -> {
            DivinePowerService.validate(p);
            AngelPowerService.reconcile(p);
            sendSettings(p);
        });
        return "";
    }

    public static void open(ServerPlayer player, String message) {
        if (!player.m_20310_(2)) return;
        List<String> races = new ArrayList<>(ConfigManager.getAllRaceCharacters().keySet());
        Collections.sort(races);
        // Sends the current revision, a snapshot and the installed races, sorted and joined with
        // commas, to this player only.
        KaiNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new KaiNetwork.DivineEditorDataPacket(revision, snapshot().toString(),
                        String.join(",", races), message));
    }

    /**
     * No permission check, because every player receives the settings snapshot.
     */
    public static void sendSettings(ServerPlayer player) {
        KaiNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new KaiNetwork.SyncDivineSettingsPacket(snapshot().toString()));
    }

    public static void reloaded(MinecraftServer server) {
        try {
            DivineFormFiles.reload();
        } catch (IOException e) {
            // A failed file reload is only logged, and the live config is still validated and
            // broadcast afterwards.
            LoggerFactory.getLogger(DivineFormAdmin.class)
                    .error("Keeping last valid divine form files: {}", e.getMessage());
        }
        validateLive();
        revision++;
        server.m_6846_().m_11314_().forEach(p -> {
            DivinePowerService.validate(p);
            AngelPowerService.reconcile(p);
            sendSettings(p);
        });
    }

    /**
     * Only logs problems; it does not reject or change the live configuration.
     */
    public static void validateLive() {
        try {
            String error = validation(snapshot(), ConfigManager.getAllRaceCharacters().keySet());
            if (!error.isEmpty()) LoggerFactory.getLogger(DivineFormAdmin.class)
                    .error("Invalid kaipath-divine-powers.toml: {}", error);
        } catch (RuntimeException e) {
            LoggerFactory.getLogger(DivineFormAdmin.class)
                    .error("Invalid kaipath-divine-powers.toml: {}", e.getMessage());
        }
    }
}
