/*
 * Server-side administration of divine form groups kept in a JSON root with "kai" and "destroyer"
 * arrays. It works out which definitions apply to a race and group, merges them into the native
 * form catalogue, shows one group as a native editor view, and turns edit, delete, copy and create
 * requests into a new root that DivineFormAdmin commits. handle is the entry point: it hops to the
 * server thread, checks operator level, and compares a SHA-256 stamp of the root with the stamp
 * last sent to that player, held in VIEWS and filled through observed and send. Edits, deletes,
 * copies and creates change only a deep copy of the root. Replies and the native catalogue are
 * reached through classes loaded by reflection.
 */
package com.alviren.kaipath;

import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.config.FormConfig;
import com.dragonminez.common.stats.StatsData;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Ownership boundary for utility paths beginning with {@code kp/}.
 * Reads and writes go through {@code DivineForms} definitions.
 */
@Mod.EventBusSubscriber(modid = "kaipath")
public final class DivineUltraForms {
    /** Native form keys that are stripped from saved overlays. */
    public static final String META = "_kaipath", SHARED = "kaipath_shared";
    /**
     * nativeOverrides removes these keys, so an edit never carries them into a saved overlay; load
     * sets the name from the definition and forces unlockOnSkillLevel to 0 itself.
     */
    public static final Set<String> MANAGED_NATIVE = Set.of("name", "unlockOnSkillLevel", "maxMastery", "masteryPerHitDealt", "masteryPerHitReceived", "passiveMasteryEveryFiveSeconds");
    /**
     * True for the MANAGED_NATIVE keys, for any key starting with "dodge" in any case (for example
     * "DodgeChance"), and for seven unlock and mastery keys. The seven-key set is built anew on
     * each call.
     */
    public static boolean managedControl(String key) { return MANAGED_NATIVE.contains(key) || key.toLowerCase(Locale.ROOT).startsWith("dodge") || Set.of("unlockCost","formRequisite","formRequisiteType","unlockOnMastery","stackOnMastery","instantTransformOnMastery","allowFreeTransformOnMastery").contains(key); }
    private static final Map<UUID, String> VIEWS = new HashMap<>();

    /** {@code race==*} is the all-race group; it never appears as a race row. */
    public record Target(String race, String group) { public String path() { return "kp/" + (race.equals("*") ? "_all" : race) + "/" + group; } }
    private DivineUltraForms() {}

    public static boolean owns(String path) { return path != null && path.startsWith("kp/"); }
    /**
     * The pattern also limits race ids to lowercase letters, digits and underscores, and group ids
     * to a "kaipath_" prefix plus up to 48 such characters. For example "kp/_all/kaipath_kai"
     * gives Target("*", "kaipath_kai").
     */
    public static Target target(String path) {
        if (path == null || !path.matches("kp/(?:_all|[a-z0-9_]{1,64})/kaipath_[a-z0-9_]{1,48}")) throw new IllegalArgumentException("Invalid divine group path.");
        String[] bits = path.split("/"); return new Target(bits[1].equals("_all") ? "*" : bits[1], bits[2]);
    }
    /**
     * Lowercase hex of SHA-256 over the root's JSON text, so any change to the serialized root,
     * including key order, changes the stamp.
     */
    public static String stamp(JsonObject root) {
        try { return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(root.toString().getBytes(StandardCharsets.UTF_8))); }
        catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }
    /**
     * Needs both "kai" and "destroyer" arrays in root; a missing array yields null and forEach
     * then throws. Each element is passed as its JSON text, kai entries first.
     */
    public static List<DivineForms.Definition> definitions(JsonObject root) { return DivineForms.catalogue(strings(root.getAsJsonArray("kai")), strings(root.getAsJsonArray("destroyer"))); }
    private static List<String> strings(JsonArray array) { ArrayList<String> result = new ArrayList<>(); array.forEach(e -> result.add(e.toString())); return result; }
    /**
     * Keeps definitions of t.group. For the all-race target only entries whose race is exactly "*"
     * count; for a race, any entry that accepts it counts. The result is immutable and ordered by
     * where each id first appeared.
     */
    public static List<DivineForms.Definition> effective(JsonObject root, Target t) {
        Map<String, DivineForms.Definition> selected = new LinkedHashMap<>();
        // Within one group, the entry with the most specific race wins for each id.
        for (var d : definitions(root)) {
            if (!d.group().equals(t.group) || (t.race.equals("*") ? !d.race().equals("*") : !d.accepts(t.race))) continue;
            DivineForms.Definition old = selected.get(d.id());
            // A "*" entry never displaces an earlier one, while any race-specific entry displaces
            // a "*" one. Between race-specific entries, the one listing fewer comma-separated
            // races wins: "saiyan" beats "saiyan,human" whatever the order. On a tie the later
            // entry wins.
            if (old != null && (d.race().equals("*") || !old.race().equals("*") && d.race().split(",").length > old.race().split(",").length)) continue;
            selected.put(d.id(), d);
        }
        return List.copyOf(selected.values());
    }
    /**
     * Creates and attaches an empty array when the key is absent, so callers may append to the
     * result and the owner sees it.
     */
    private static JsonArray array(JsonObject owner, String key) { if (!owner.has(key)) owner.add(key, new JsonArray()); return owner.getAsJsonArray(key); }
    /**
     * Returns a new catalogue; nativeCatalogue itself is not changed because the work is done on a
     * deep copy.
     */
    public static JsonObject catalogue(JsonObject nativeCatalogue, JsonObject root, Collection<String> installed) {
        JsonObject out = nativeCatalogue.deepCopy(); JsonArray races = array(out, "races");
        // Drop managed groups already present in the native catalogue; they
        // are rebuilt from the definitions below.
        JsonArray stacks = array(out, "stack");
        removePhysicalGroups(stacks);
        for (var race : races) removePhysicalGroups(array(race.getAsJsonObject(), "groups"));
        Map<String, JsonObject> rows = new LinkedHashMap<>(); races.forEach(e -> rows.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject()));
        // Every installed race gets a pass, followed by "*" for the shared groups.
        Set<String> raceIds = new LinkedHashSet<>(installed); raceIds.add("*");
        for (String race : raceIds) {
            // An installed race missing from the native catalogue gets a new row with empty
            // formSkills and groups, so its divine groups still have a place to go.
            JsonObject row = rows.get(race); if (!race.equals("*") && row == null) { row = new JsonObject(); row.addProperty("id", race); row.add("formSkills", new JsonArray()); row.add("groups", new JsonArray()); races.add(row); rows.put(race, row); }
            JsonArray groups = race.equals("*") ? new JsonArray() : array(row, "groups"); Set<String> seen = new HashSet<>();
            // The race pass opens a group only when a race-specific definition accepts that race.
            // A group made only of "*" entries therefore appears once, in the shared pass, and not
            // under every race.
            for (var d : definitions(root)) if ((race.equals("*") ? d.race().equals("*") : (!d.race().equals("*") && d.accepts(race))) && seen.add(d.group())) {
                Target t = new Target(race, d.group()); List<DivineForms.Definition> defs = effective(root, t);
                if (defs.isEmpty()) continue; DivineForms.Definition first = defs.get(0);
                // A shared group gets the name formType plus "_kaipath_shared", for example
                // "kaipath_kai_kaipath_shared". A race group uses the name its first definition
                // gives for that race.
                JsonObject group = new JsonObject(); group.addProperty("path", t.path()); group.addProperty("group", race.equals("*") ? first.group() + "_" + SHARED : first.groupFor(race)); group.addProperty("formType", first.group());
                // Label examples: a shared main group reads "Name [Main] [All races]", a shared
                // stack group "Name [Stack] [All races]", a race stack group "Name [Stack]" and a
                // race main group just "Name".
                group.addProperty("made", true); group.addProperty("sellable", false); group.addProperty("kaipathLabel", first.groupName() + (first.stack() ? " [Stack]" : race.equals("*") ? " [Main]" : "") + (race.equals("*") ? " [All races]" : ""));
                // forms and levels are parallel arrays with one 0 per resolved form id.
                JsonArray forms = new JsonArray(); JsonArray levels = new JsonArray(); defs.forEach(v -> { forms.add(v.id()); levels.add(0); }); group.add("forms", forms); group.add("levels", levels);
                if (race.equals("*") || first.stack()) stacks.add(group); else groups.add(group);
            }
        }
        // The root's stamp travels with the catalogue; observed stores it for the player when the
        // catalogue is sent with kind 0.
        out.addProperty("kaipathStamp", stamp(root)); return out;
    }
    /**
     * Removes entries whose group name DivineForms.managed accepts. It walks backwards so that
     * removing index i does not shift the entries still to be checked.
     */
    private static void removePhysicalGroups(JsonArray groups) {
        for (int i = groups.size() - 1; i >= 0; i--) {
            JsonObject group = groups.get(i).getAsJsonObject();
            if (DivineForms.managed(DivineForms.text(group, "group", ""))) groups.remove(i);
        }
    }
    /**
     * If the divine config is not loaded, the native catalogue object is returned as is, without a
     * copy.
     */
    public static JsonObject catalogue(JsonObject nativeCatalogue) { return !DivinePowerConfig.SPEC.isLoaded() ? nativeCatalogue : catalogue(nativeCatalogue, DivineFormAdmin.snapshot(), ConfigManager.getAllRaceCharacters().keySet()); }

    public static JsonObject load(JsonObject root, Target t) {
        List<DivineForms.Definition> defs = effective(root, t); if (defs.isEmpty()) throw new IllegalArgumentException("Divine group no longer exists. Refresh Forms.");
        DivineForms.Definition first = defs.get(0); String renderRace = t.race.equals("*") ? "human" : t.race;
        // The all-race group is rendered as human.
        JsonObject data = new JsonObject(), file = new JsonObject(), forms = new JsonObject(), text = new JsonObject(), meta = new JsonObject();
        for (var d : defs) {
            // Each form starts from the definition's full native data for the render race, so the
            // editor sees effective values and not only the overlay.
            JsonObject f = DivineForms.GSON.toJsonTree(d.nativeData(renderRace)).getAsJsonObject();
            // Clear the native unlock level.
            f.addProperty("unlockOnSkillLevel", 0);
            // The stored definition drops its "form" overlay, since those values already sit in
            // the native data. edit later starts from this copy, taken from the form's META block.
            JsonObject definition = d.options().deepCopy(); definition.remove("form"); definition.addProperty("race", t.race); if (!t.race.equals("*")) definition.addProperty("raceTitles", false); definition.addProperty("name", t.race.equals("*") ? d.name() : DivineForms.title(t.race, d));
            // Every form carries the root stamp; edit reads it back from the submitted form and
            // refuses to save when the root has changed since.
            JsonObject m = new JsonObject(); m.addProperty("stamp", stamp(root)); m.add("definition", definition); f.add(META, m);
            forms.add(d.id(), f); text.addProperty(d.id(), definition.get("name").getAsString());
        }
        // meta.path is the definition's array name, while data.path below is the "kp/..." address.
        // settings is copied so edit can write back changed settings.
        meta.addProperty("stamp", stamp(root)); meta.addProperty("path", first.path()); meta.addProperty("race", t.race); meta.addProperty("group", t.group); meta.addProperty("stack", first.stack()); meta.add("settings", root.getAsJsonObject("settings").deepCopy());
        data.addProperty("path", t.path()); data.addProperty("race", renderRace); data.addProperty("group", first.groupFor(renderRace)); data.addProperty("formType", first.group());
        // file[META] is where observed finds the stamp when this view is sent with kind 1.
        file.addProperty("groupName", first.groupFor(renderRace)); file.addProperty("formType", first.group()); file.add("forms", forms); file.add(META, meta); data.add("file", file); data.add("text", text); data.add("dodge", new JsonObject());
        data.addProperty("sellable", false); data.addProperty("master", false); data.addProperty("baseline", 80); data.addProperty("trying", false); return data;
    }

    /**
     * Removes META, the managed keys, every key starting with "rgb" and every JSON null, leaving
     * only the form values an overlay may hold.
     */
    public static JsonObject nativeOverrides(JsonObject nativeForm) {
        JsonObject out = nativeForm.deepCopy(); out.remove(META); for (String key : MANAGED_NATIVE) out.remove(key);
        // Keys are copied into a list first, because removing from the object while iterating its
        // key set would fail.
        for (String key : new ArrayList<>(out.keySet())) if (key.startsWith("rgb") || out.get(key).isJsonNull()) out.remove(key);
        return out;
    }

    /**
     * Builds the new overlay from the form's current overlay. Only keys whose value differs
     * between the definition's native data and the edited form are changed. Example: speed 1
     * before and 2 after sets speed 2, while untouched keys keep their earlier overlay values.
     */
    private static JsonObject nativeEdits(DivineForms.Definition source, String race, JsonObject edited) {
        JsonObject before = nativeOverrides(DivineForms.GSON.toJsonTree(source.nativeData(race)).getAsJsonObject()), after = nativeOverrides(edited);
        JsonObject result = source.options().has("form") ? source.options().getAsJsonObject("form").deepCopy() : new JsonObject();
        Set<String> keys = new HashSet<>(before.keySet()); keys.addAll(after.keySet());
        for (String key : keys) {
            if (Objects.equals(before.get(key), after.get(key))) continue;
            // A key missing after the edit is dropped from the overlay.
            if (!after.has(key)) result.remove(key); else result.add(key, after.get(key).deepCopy());
        }
        return result;
    }
    /**
     * Replaces the entry matching t.group, the definition's id and exactly t.race, or appends one.
     * It parses the replacement first, with "kai" as the default path, and any exception that
     * parse throws propagates before root changes.
     */
    private static void upsert(JsonObject root, Target t, JsonObject replacement) {
        DivineForms.Definition d = DivineForms.parse(replacement, DivineForms.text(replacement, "path", "kai")); JsonArray list = root.getAsJsonArray(d.path()); List<DivineForms.Definition> resolved = definitions(root);
        // The resolved definitions list the kai array before the destroyer
        // array; identical ids in distinct groups are replaced independently.
        int offset = d.path().equals("kai") ? 0 : root.getAsJsonArray("kai").size();
        // Index offset + i reaches the parsed definition for raw entry i. This assumes definitions
        // returns one entry per raw row, in array order.
        for (int i = 0; i < list.size(); i++) {
            DivineForms.Definition old = resolved.get(offset + i);
            // Race must equal t.race exactly. Editing "saiyan" therefore does not replace a
            // "saiyan,human" row; it appends a "saiyan" row, which effective then prefers because
            // it lists fewer races.
            if (old.group().equals(t.group) && old.id().equals(d.id()) && old.race().equals(t.race)) { list.set(i, replacement); return; }
        }
        list.add(replacement);
    }

    /**
     * An empty original adds a new form; otherwise original names the form being edited. Returns a
     * new root, and root itself is left unchanged.
     */
    public static JsonObject edit(JsonObject root, Target t, String original, JsonObject payload) {
        JsonObject nativeForm = payload.getAsJsonObject("form"); if (nativeForm == null || !nativeForm.has(META)) throw new IllegalArgumentException("Reload the divine form before saving.");
        JsonObject meta = nativeForm.getAsJsonObject(META); if (!stamp(root).equals(DivineForms.text(meta, "stamp", ""))) throw new IllegalArgumentException("Definitions changed since this editor opened. Revert/reload before saving.");
        List<DivineForms.Definition> defs = effective(root, t); if (defs.isEmpty()) throw new IllegalArgumentException("Group no longer exists.");
        DivineForms.Definition old = defs.stream().filter(d -> d.id().equals(original)).findFirst().orElse(null); String id = DivineForms.text(payload, "key", "");
        // An existing form must keep its id. A new form is only checked for duplicates within the
        // resolved group.
        if (!original.isEmpty() && (old == null || !id.equals(original))) throw new IllegalArgumentException("Keep the existing internal ID to preserve mastery. Use Copy for a new ID.");
        if (original.isEmpty() && defs.stream().anyMatch(d -> d.id().equals(id))) throw new IllegalArgumentException("Duplicate form ID: " + id);
        // A new form takes its path, stack flag, base overlay and native data from the group's
        // first form.
        DivineForms.Definition identity = old == null ? defs.get(0) : old;
        JsonObject definition = meta.getAsJsonObject("definition").deepCopy();
        // Both fields default to the identity's values, so a definition that omits them passes the
        // check.
        if (!DivineForms.text(definition, "path", identity.path()).equals(identity.path()) || DivineForms.flag(definition, "stack", identity.stack()) != identity.stack()) throw new IllegalArgumentException("Group path and main/stack identity cannot change through a form edit.");
        definition.addProperty("id", id); definition.addProperty("group", t.group); definition.addProperty("race", t.race); definition.addProperty("path", identity.path()); definition.addProperty("stack", identity.stack()); String shownName = DivineForms.text(payload, "displayName", id); definition.addProperty("name", shownName);
        // Titles per race are switched off for race-specific rows and for shared rows whose
        // display name was changed.
        if (!t.race.equals("*") || !shownName.equals(identity.name())) definition.addProperty("raceTitles", false);
        definition.add("form", nativeEdits(identity, t.race.equals("*") ? "human" : t.race, nativeForm));
        // When the group name changes, every other form of the group gets a copy for this race
        // carrying the new name. This keeps the group's name the same across all its forms for
        // that race.
        JsonObject result = root.deepCopy(); upsert(result, t, definition); String groupName = DivineForms.text(definition, "groupName", identity.groupName()); if (!groupName.equals(identity.groupName())) for (var sibling : defs) if (!sibling.id().equals(id)) { JsonObject entry = sibling.options().deepCopy(); entry.addProperty("race", t.race); entry.addProperty("groupName", groupName); upsert(result, t, entry); }
        // The discarded definitions call parses the whole new root, so a definition that cannot be
        // parsed throws here, before anything is committed.
        if (meta.has("settings")) result.add("settings", meta.getAsJsonObject("settings").deepCopy()); definitions(result); return result;
    }

    /**
     * With wholeGroup the id is ignored and every resolved form of the group is handled.
     */
    public static JsonObject delete(JsonObject root, Target t, String id, boolean wholeGroup) {
        JsonObject result = root.deepCopy(); List<DivineForms.Definition> selected = effective(root, t); if (!wholeGroup && selected.stream().noneMatch(d -> d.id().equals(id))) throw new IllegalArgumentException("Form no longer exists.");
        for (var d : selected) {
            if (!wholeGroup && !d.id().equals(id)) continue;
            // When a broader entry also covers this race, disable the form for
            // this race instead of removing the shared row.
            boolean fallback = !t.race.equals("*") && definitions(root).stream().anyMatch(v -> v.group().equals(t.group) && v.id().equals(d.id()) && v.accepts(t.race) && !v.race().equals(t.race));
            // The override row is written with enabled false, so the broader entry stays in place
            // for the other races it covers.
            if (fallback) { JsonObject disabled = d.options().deepCopy(); disabled.addProperty("race", t.race); disabled.addProperty("enabled", false); upsert(result, t, disabled); continue; }
            JsonArray list = result.getAsJsonArray(d.path());
            // Removes only raw rows whose id, group and race match the target exactly. A missing
            // group defaults by array to "kaipath_kai" or "kaipath_hakaishin", and a missing race
            // defaults to "*".
            for (int i = list.size() - 1; i >= 0; i--) { JsonObject raw = list.get(i).getAsJsonObject(); if (DivineForms.text(raw, "id", "").equals(d.id()) && DivineForms.text(raw, "group", d.path().equals("kai") ? "kaipath_kai" : "kaipath_hakaishin").equals(t.group) && DivineForms.text(raw, "race", "*").equals(t.race)) list.remove(i); }
        }
        definitions(result); return result;
    }

    /**
     * Copies are appended as new rows for t.race. A row copied from a shared or multi-race entry
     * therefore becomes specific to the target race.
     */
    public static JsonObject copy(JsonObject root, Target t, String original, JsonObject payload, boolean wholeGroup) {
        List<DivineForms.Definition> defs = effective(root, t); if (defs.isEmpty()) throw new IllegalArgumentException("Group no longer exists.");
        // A group copy gets a fresh id: for the name "My Group!" that is "kaipath_my_group", with
        // "_2", "_3" and so on added if taken. A single-form copy stays in the group and takes the
        // payload's "id".
        JsonObject result = root.deepCopy(); String name = DivineForms.text(payload, "name", "Copied divine group"); String newGroup = wholeGroup ? uniqueGroup(root, "kaipath_" + slug(name, 32)) : t.group; String newId = DivineForms.text(payload, "id", "");
        for (var d : defs) {
            if (!wholeGroup && !d.id().equals(original)) continue;
            JsonObject entry = d.options().deepCopy(); entry.addProperty("race", t.race); entry.addProperty("group", newGroup);
            // In a single-form copy, the form's name defaults to the new id when the payload has
            // no "name".
            if (wholeGroup) entry.addProperty("groupName", name); else { entry.addProperty("id", newId); entry.addProperty("name", DivineForms.text(payload, "name", newId)); entry.addProperty("raceTitles", false); }
            // The new id is checked against the group's current ids before the entry is added, so
            // an existing id is never reused.
            if (!wholeGroup && defs.stream().anyMatch(v -> v.id().equals(newId))) throw new IllegalArgumentException("Duplicate form ID: " + newId); result.getAsJsonArray(d.path()).add(entry);
        }
        // A missing source form adds nothing in the loop, then throws here.
        if (!wholeGroup && defs.stream().noneMatch(d -> d.id().equals(original))) throw new IllegalArgumentException("Source form no longer exists."); definitions(result); return result;
    }

    /** Result of {@link #create}: the updated root and the new group's target. */
    public record Created(JsonObject root, Target target) {}
    /**
     * race is an installed race id or "*". Up to five forms are built from payload rows on a deep
     * copy of root.
     */
    public static Created create(JsonObject root, String race, JsonObject payload) {
        String path = DivineForms.text(payload, "kaipathPath", "");
        if (!List.of("kai", "destroyer").contains(path)) throw new IllegalArgumentException("Choose Kai or Destroyer for the divine group.");
        String name = DivineForms.text(payload, "name", "");
        if (name.isBlank() || name.length() > 80) throw new IllegalArgumentException("Group name must contain 1–80 characters.");
        // Checking the generated path with target rejects race ids with characters the path
        // pattern does not allow, before anything is built.
        String group = uniqueGroup(root, "kaipath_" + slug(path + "_" + name, 38)); Target t = new Target(race, group); target(t.path());
        JsonArray requested = payload.getAsJsonArray("forms"); if (requested == null || requested.isEmpty() || requested.size() > 5) throw new IllegalArgumentException("Create 1–5 forms per group.");
        JsonObject result = root.deepCopy(); Set<String> ids = new HashSet<>();
        for (JsonElement element : requested) {
            JsonObject row = element.getAsJsonObject(); String title = DivineForms.text(row, "name", ""); if (title.isBlank() || title.length() > 80) throw new IllegalArgumentException("Each form needs a display name (1–80 characters).");
            // Form ids come from the titles and are made unique within this request: two rows
            // titled "Super Form" give "super_form" and "super_form_2".
            String base = slug(title, 38), id = base; int n = 2; while (!ids.add(id)) id = base + "_" + n++;
            JsonObject nativeForm = DivineForms.GSON.toJsonTree(new FormConfig.FormData()).getAsJsonObject();
            // A row supplies either an explicit native form merged over the defaults, or a
            // strength preset index (default 0).
            if (row.has("form")) DivineForms.merge(nativeForm, row.getAsJsonObject("form")); else applyStrength(nativeForm, row.has("strength") ? row.get("strength").getAsInt() : 0);
            // Only appearance keys are copied from the look source: names containing "Color",
            // "Aura" or "aura", plus the listed model and hair keys.
            if (payload.has("look")) { JsonObject look = payload.getAsJsonObject("look"); JsonObject source = look(root, DivineForms.text(look, "path", ""), DivineForms.text(look, "form", "")); for (String key : source.keySet()) if (key.contains("Color") || key.contains("Aura") || key.contains("aura") || List.of("hairType","forcedHairCode","customModel","keepBaseFormHeadBones","transformationAnimation","modelScaling","hasLightnings","tintIntensity","extraFormLayer").contains(key)) nativeForm.add(key, source.get(key).deepCopy()); }
            // These colours are applied after the look copy, so they win. The eye colour is
            // written to both eye slots.
            for (var entry : List.of(Map.entry("aura", "auraColor"), Map.entry("hair", "hairColor"), Map.entry("eyes", "eye1Color"))) { String color = DivineForms.text(payload, entry.getKey(), ""); if (!color.isEmpty()) { nativeForm.addProperty(entry.getValue(), color); if (entry.getKey().equals("eyes")) nativeForm.addProperty("eye2Color", color); } }
            JsonObject overrides = nativeOverrides(nativeForm), defaults = nativeOverrides(DivineForms.GSON.toJsonTree(new FormConfig.FormData()).getAsJsonObject());
            // Keep only values that differ from the native defaults.
            for (String key : new ArrayList<>(overrides.keySet())) if (Objects.equals(overrides.get(key), defaults.get(key))) overrides.remove(key);
            // Only values that differ from the defaults are stored as the overlay. A missing or
            // negative price becomes 25. parse is called to validate the row before it is
            // appended.
            JsonObject d = new JsonObject(); d.addProperty("id", id); d.addProperty("name", title); d.addProperty("group", group); d.addProperty("groupName", name); d.addProperty("race", race); d.addProperty("path", path); d.addProperty("stack", DivineForms.flag(payload, "kaipathStack", false)); d.addProperty("raceTitles", false); d.addProperty("multiplier", 1); d.addProperty("masteredMultiplier", 1); double price = DivineForms.number(row, "price", 25); if (price < 0) price = 25; d.addProperty("activationCost", price); d.addProperty("drain", 2); d.add("form", overrides); DivineForms.parse(d, path); result.getAsJsonArray(path).add(d);
        }
        definitions(result); return new Created(result, t);
    }
    /**
     * Reflection failures become IllegalStateException, and an index outside the preset list
     * becomes IllegalArgumentException.
     */
    private static void applyStrength(JsonObject form, int index) {
        try {
            Class<?> guide = Class.forName("com.dmzultra.utilities.FormGuide");
            List<?> strengths = (List<?>) guide.getField("STRENGTHS").get(null);
            if (index < 0 || index >= strengths.size()) throw new IllegalArgumentException("Unknown Ultra strength preset: " + index);
            Object value = strengths.get(index);
            // The method is looked up using the preset element's runtime class as the second
            // parameter type.
            guide.getMethod("applyStrength", JsonObject.class, value.getClass()).invoke(null, form, value);
        } catch (ReflectiveOperationException e) { throw new IllegalStateException("Ultra strength presets are unavailable", e); }
    }
    /**
     * Returns the native JSON of one form used as the appearance source, from a divine group or
     * from a native form file.
     */
    private static JsonObject look(JsonObject root, String path, String id) {
        if (owns(path)) { JsonObject forms = load(root, target(path)).getAsJsonObject("file").getAsJsonObject("forms"); if (!forms.has(id)) throw new IllegalArgumentException("Appearance source form is missing."); return forms.getAsJsonObject(id); }
        // Native sources must be "forms/<id>" or "races/<race>/forms/<id>" using lowercase
        // letters, digits and underscores.
        if (!path.matches("races/[a-z0-9_]+/forms/[a-z0-9_]+|forms/[a-z0-9_]+")) throw new IllegalArgumentException("Invalid appearance source path.");
        try { var reader = Class.forName("com.dmzultra.utilities.FormEditing").getDeclaredMethod("readGroup", String.class); reader.setAccessible(true); JsonObject forms = ((JsonObject) reader.invoke(null, path)).getAsJsonObject("forms"); if (forms == null || !forms.has(id)) throw new IllegalArgumentException("Appearance source form is missing."); return forms.getAsJsonObject(id); }
        catch (ReflectiveOperationException e) { throw new IllegalArgumentException("Could not load the selected appearance source.", e); }
    }
    /**
     * Lowercases the text, turns runs of other characters into "_", trims underscores at both
     * ends, uses "custom" if nothing is left, then cuts to max characters.
     */
    private static String slug(String value, int max) { String s = value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]+", "_").replaceAll("^_+|_+$", ""); if (s.isEmpty()) s = "custom"; return s.substring(0, Math.min(max, s.length())); }
    /**
     * Adds "_2", "_3" and so on until the name matches no group in the current definitions.
     */
    private static String uniqueGroup(JsonObject root, String base) { String group = base; int n = 2; HashSet<String> names = new HashSet<>(); definitions(root).forEach(d -> names.add(d.group())); while (names.contains(group)) group = base + "_" + n++; return group; }

    /**
     * Kind 0 is a catalogue and kind 1 is a group view. Either one records the root stamp it was
     * built from as the player's current view.
     */
    public static void observed(ServerPlayer p, int kind, JsonObject data) {
        if (kind == 0 && data.has("kaipathStamp")) VIEWS.put(p.m_20148_(), data.get("kaipathStamp").getAsString());
        if (kind == 1 && data.has("file") && data.getAsJsonObject("file").has(META)) VIEWS.put(p.m_20148_(), data.getAsJsonObject("file").getAsJsonObject(META).get("stamp").getAsString());
    }
    /**
     * The view is recorded before the packet is sent. An error message goes in the error list with
     * no status line; otherwise a non-empty message becomes the status text.
     */
    private static void send(ServerPlayer p, int kind, JsonObject data, String message, boolean error) {
        observed(p, kind, data); try { Object packet = Class.forName("com.dmzultra.net.UtilitiesDataS2CPacket").getConstructor(int.class, String.class, List.class, Component.class).newInstance(kind, data.toString(), error ? List.of(Component.m_237113_(message)) : List.of(), error || message.isEmpty() ? null : Component.m_237113_(message)); Class.forName("com.dmzultra.net.UltraNetwork").getMethod("toPlayer", ServerPlayer.class, Object.class).invoke(null, p, packet); }
        catch (ReflectiveOperationException e) { throw new IllegalStateException("Ultra utility reply failed", e); }
    }
    private static JsonObject nativeCatalogue() { try { return (JsonObject) Class.forName("com.dmzultra.utilities.FormCatalogue").getMethod("catalogue").invoke(null); } catch (ReflectiveOperationException e) { throw new IllegalStateException("Ultra form catalogue unavailable", e); } }

    /** Handles Ultra utility actions on {@code kp/} paths and divine group creation; returns false for anything else. */
    public static boolean handle(ServerPlayer player, int action, String path, String key, String json) {
        // Action 6 counts as a divine creation only when its JSON, at most 30000 characters,
        // parses to an object whose "kaipathPath" is not "native". Parse errors just leave it to
        // the caller.
        JsonObject creation = null; if (action == 6 && json != null && json.length() <= 30000) try { JsonObject candidate = JsonParser.parseString(json).getAsJsonObject(); if (candidate.has("kaipathPath") && !DivineForms.text(candidate, "kaipathPath", "native").equals("native")) creation = candidate; } catch (RuntimeException ignored) {}
        // Unless already on the server's thread, the same call is queued through the server's
        // execute and true is returned, so the work runs once, in the queued task.
        if (!owns(path) && creation == null) return false; if (!player.f_8924_.m_18695_()) { player.f_8924_.execute(() -> handle(player, action, path, key, json)); return true; }
        try {
            // Every failure below, including this check, is caught at the end and sent back as a
            // kind 2 error reply.
            if (!player.m_20310_(2)) throw new IllegalArgumentException("Operator permission level 2 is required to edit divine forms.");
            if (creation != null) {
                // For creation, path carries the race id; the SHARED value or the all-races flag
                // selects "*".
                JsonObject root = DivineFormAdmin.snapshot(); String race = path.equals(SHARED) || DivineForms.flag(creation, "kaipathAllRaces", false) ? "*" : path;
                if (!race.equals("*") && !ConfigManager.getAllRaceCharacters().containsKey(race)) throw new IllegalArgumentException("Race is not installed: " + race);
                // The wizard sends the stamp it was opened with, so a root changed in the meantime
                // is not overwritten.
                if (!stamp(root).equals(DivineForms.text(creation, "kaipathStamp", ""))) throw new IllegalArgumentException("Definitions changed while creating the group. Reopen the creation wizard.");
                Created made = create(root, race, creation); String error = DivineFormAdmin.commit(player, made.root); if (!error.isEmpty()) throw new IllegalArgumentException(error);
                send(player, 0, nativeCatalogue(), "", false); send(player, 1, load(made.root, made.target), "Divine group created, persisted and synchronized.", false); return true;
            }
            Target t = target(path); if (!t.race.equals("*") && !ConfigManager.getAllRaceCharacters().containsKey(t.race)) throw new IllegalArgumentException("Race is not installed: " + t.race);
            JsonObject root = DivineFormAdmin.snapshot();
            if (action == 1) { send(player, 1, load(root, t), "", false); return true; }
            if (action == 7) {
                // Try needs a character, and a race-specific group must be the player's own race.
                StatsData stats = DivinePowerService.stats(player); if (stats == null) throw new IllegalArgumentException("Create a DMZ character before trying a combat form."); String race = stats.getCharacter().getRace(); if (!t.race.equals("*") && !t.race.equals(race)) throw new IllegalArgumentException("Use the editor preview for other races; combat Try requires your actual race.");
                // orElseThrow throws when key is not in the group, and the catch below reports it.
                // Requirements are checked against the definition the player's race actually
                // resolves to.
                DivineForms.Definition d = effective(root, t).stream().filter(v -> v.id().equals(key)).findFirst().orElseThrow(); DivineForms.Definition actual = DivineForms.find(race, d.groupFor(race), d.id()); String unmet = DivinePowerService.requirement(player, actual); if (!unmet.isEmpty()) throw new IllegalArgumentException(unmet); DivinePowerService.activate(player, d.key(race));
                // trying is true only when the player is authorized and the stack or main slot now
                // holds this group and form.
                JsonObject data = load(root, t); data.addProperty("trying", DivinePowerService.authorized(player, stats) && DivinePowerService.group(stats, d.stack()).equals(d.groupFor(race)) && DivinePowerService.form(stats, d.stack()).equals(d.id())); send(player, 1, data, "Try uses the normal earned requirements and pays activation costs.", false); return true;
            }
            if (action == 8) { DivinePowerService.stop(player); send(player, 1, load(root, t), "Divine form ended.", false); return true; }
            // Actions below change definitions; load, try and stop above skip the stamp check.
            if (json.length() > 30000) throw new IllegalArgumentException("Native Ultra form payload exceeds 30,000 characters.");
            // The player must have been sent a view built from this exact root. A missing entry
            // never matches.
            if (!stamp(root).equals(VIEWS.get(player.m_20148_()))) throw new IllegalArgumentException("Definitions changed. Refresh Forms or reopen this group before editing.");
            // Text that is not blank and not a JSON object is taken as a bare id, which copy reads
            // as the new form id.
            JsonObject payload = json.isBlank() ? new JsonObject() : json.stripLeading().startsWith("{") ? JsonParser.parseString(json).getAsJsonObject() : new JsonObject(); if (!json.isBlank() && !json.stripLeading().startsWith("{")) payload.addProperty("id", json);
            JsonObject next = switch (action) {
                // Action codes: 2 edits, 3 deletes one form, 4 copies one form, 9 copies the
                // group, 12 deletes the whole group.
                case 2 -> edit(root, t, key, payload); case 3 -> delete(root, t, key, false); case 4 -> copy(root, t, key, payload, false); case 9 -> copy(root, t, key, payload, true); case 12 -> delete(root, t, "", true); default -> throw new IllegalArgumentException("Unsupported divine utility action: " + action); };
            // commit returns an empty string on success; any other text is reported as the error.
            String error = DivineFormAdmin.commit(player, next); if (!error.isEmpty()) throw new IllegalArgumentException(error);
            send(player, 0, nativeCatalogue(), "", false);
            // The group view is sent after the catalogue, so VIEWS ends on the new root's stamp.
            // An emptied group gets a kind 2 reply instead.
            if (!effective(next, t).isEmpty()) send(player, 1, load(next, t), "Divine changes saved and synchronized.", false); else send(player, 2, new JsonObject(), "Divine group removed.", false);
        } catch (RuntimeException e) { send(player, 2, new JsonObject(), e.getMessage() == null ? "Invalid divine form edit." : e.getMessage(), true); }
        return true;
    }
    /**
     * Dropping the entry means a returning player must open a view again before editing.
     */
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) { VIEWS.remove(e.getEntity().m_20148_()); }
    /**
     * Clears every stored view so no stamp outlives the server run.
     */
    @SubscribeEvent public static void stopped(ServerStoppedEvent e) { VIEWS.clear(); }
}
