package com.alviren.kaipath;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * The divine forms kept as DMZ form files, config/dragonminez/forms/kaipath_*.json. Each file holds
 * one group for one race selection: a "_kaipath" object (group, path, stack, race and the preset
 * markers) and a "forms" object of native form entries, each carrying the rest of its definition
 * in its own "_kaipath" object. Shared files may also hold "raceOverrides", entries merged over the
 * shared entry of the same id for one race. Files are seeded from kai.forms and destroyer.forms
 * when none exist, and take precedence over them once loaded.
 */
public final class DivineFormFiles {
    private static final String META = DivineUltraForms.META;

    private static Path dir;
    private static volatile List<DivineForms.Definition> definitions;

    private DivineFormFiles() {
    }

    /** Seeds missing files from the snapshot, applies the race presets once, then loads every file. */
    public static synchronized void start(Path configDir, Set<String> installedRaces, JsonObject snapshot) throws IOException {
        dir = configDir.resolve("forms");
        if (files().isEmpty()) write(documents(snapshot), Map.of());
        for (Path file : files()) {
            JsonObject document = read(file);
            boolean changed = DivineRacePresets.apply(document, installedRaces);
            changed |= DivineRosePresets.apply(document, installedRaces);
            if (changed) Files.writeString(file, DivineForms.GSON.toJson(document), StandardCharsets.UTF_8);
        }
        load();
    }

    public static synchronized void clear() {
        dir = null;
        definitions = null;
        DivineForms.invalidate();
    }

    /** Reads the files again; on failure the previous definitions stay in use. */
    public static synchronized void reload() throws IOException {
        if (dir != null) load();
    }

    /** The file definitions, or null while there are none. */
    public static List<DivineForms.Definition> definitions() {
        return definitions;
    }

    /** Replaces the editor document's form arrays with the definitions the files hold. */
    public static void snapshot(JsonObject root) {
        List<DivineForms.Definition> current = definitions;
        if (current == null) return;
        JsonArray kai = new JsonArray(), destroyer = new JsonArray();
        for (DivineForms.Definition d : current) (d.path().equals("kai") ? kai : destroyer).add(d.options().deepCopy());
        root.add("kai", kai);
        root.add("destroyer", destroyer);
    }

    /** Writes a saved editor document to the files and loads it; nothing changes if this fails. */
    public static synchronized void persist(JsonObject root) throws IOException {
        if (dir == null) return;
        Map<String, JsonObject> documents = documents(root);
        Map<String, JsonObject> previous = new LinkedHashMap<>();
        for (Path file : files()) previous.put(file.getFileName().toString(), read(file));
        write(documents, previous);
        for (Path file : files()) if (!documents.containsKey(file.getFileName().toString())) Files.delete(file);
        load();
    }

    /** The file's "forms" entry for this definition and race: its native data plus its definition. */
    public static JsonObject nativeEntry(DivineForms.Definition d, String race) {
        JsonObject entry = DivineForms.GSON.toJsonTree(d.nativeData(race)).getAsJsonObject();
        JsonObject meta = d.options().deepCopy();
        for (String key : List.of("id", "race", "path", "group", "stack", "form")) meta.remove(key);
        entry.add(META, meta);
        return entry;
    }

    private static List<Path> files() throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> list = Files.list(dir)) {
            return list.filter(p -> p.getFileName().toString().matches("kaipath_.*\\.json")).sorted().toList();
        }
    }

    private static JsonObject read(Path file) throws IOException {
        try {
            return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException(file.getFileName() + ": " + e.getMessage(), e);
        }
    }

    /** One document per group and race selection, named after both. */
    private static Map<String, JsonObject> documents(JsonObject root) throws IOException {
        List<DivineForms.Definition> parsed;
        try {
            parsed = DivineUltraForms.definitions(root);
        } catch (RuntimeException e) {
            throw new IOException(e.getMessage(), e);
        }
        Map<String, JsonObject> documents = new LinkedHashMap<>();
        for (DivineForms.Definition d : parsed) {
            String name = d.group() + (d.race().equals("*") ? "" : "." + d.race()) + ".json";
            JsonObject document = documents.computeIfAbsent(name, k -> {
                JsonObject meta = new JsonObject();
                meta.addProperty("group", d.group());
                meta.addProperty("path", d.path());
                meta.addProperty("stack", d.stack());
                meta.addProperty("race", d.race());
                JsonObject created = new JsonObject();
                created.add(META, meta);
                created.add("forms", new JsonObject());
                return created;
            });
            document.getAsJsonObject("forms").add(d.id(), nativeEntry(d, d.race().split(",")[0]));
        }
        return documents;
    }

    /**
     * Every document goes to a temporary file first, so a failed write leaves the old files. The
     * preset markers of a file that is rewritten are kept, so presets are not added again.
     */
    private static void write(Map<String, JsonObject> documents, Map<String, JsonObject> previous) throws IOException {
        Files.createDirectories(dir);
        Map<Path, Path> staged = new LinkedHashMap<>();
        try {
            for (var e : documents.entrySet()) {
                JsonObject old = previous.get(e.getKey());
                if (old != null && old.has(META)) for (String marker : List.of(DivineRacePresets.VERSION, DivineRosePresets.VERSION))
                    if (old.getAsJsonObject(META).has(marker)) e.getValue().getAsJsonObject(META).add(marker, old.getAsJsonObject(META).get(marker));
                Path temp = Files.createTempFile(dir, "kaipath", ".tmp");
                staged.put(temp, dir.resolve(e.getKey()));
                Files.writeString(temp, DivineForms.GSON.toJson(e.getValue()), StandardCharsets.UTF_8);
            }
            for (var e : staged.entrySet()) Files.move(e.getKey(), e.getValue(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            for (Path temp : staged.keySet()) Files.deleteIfExists(temp);
        }
    }

    private static void load() throws IOException {
        List<JsonObject> rows = new ArrayList<>(), overrides = new ArrayList<>();
        for (Path file : files()) {
            JsonObject document = read(file);
            JsonObject meta = document.has(META) ? document.getAsJsonObject(META) : new JsonObject();
            JsonObject forms = document.has("forms") ? document.getAsJsonObject("forms") : new JsonObject();
            String race = DivineForms.text(meta, "race", "*");
            for (Map.Entry<String, JsonElement> e : forms.entrySet())
                rows.add(row(meta, race, e.getKey(), e.getValue().getAsJsonObject()));
            if (!meta.has("raceOverrides")) continue;
            for (Map.Entry<String, JsonElement> r : meta.getAsJsonObject("raceOverrides").entrySet()) {
                for (Map.Entry<String, JsonElement> e : r.getValue().getAsJsonObject().entrySet()) {
                    JsonObject entry = forms.has(e.getKey()) ? forms.getAsJsonObject(e.getKey()).deepCopy() : new JsonObject();
                    DivineForms.merge(entry, e.getValue().getAsJsonObject());
                    overrides.add(row(meta, r.getKey(), e.getKey(), entry));
                }
            }
        }
        // A race file's own entry wins over a preset override for the same group, id and race.
        Set<String> seen = new HashSet<>();
        rows.forEach(o -> seen.add(identity(o)));
        overrides.stream().filter(o -> seen.add(identity(o))).forEach(rows::add);
        List<String> kai = new ArrayList<>(), destroyer = new ArrayList<>();
        for (JsonObject o : rows) (o.get("path").getAsString().equals("kai") ? kai : destroyer).add(o.toString());
        List<DivineForms.Definition> loaded;
        try {
            loaded = DivineForms.catalogue(kai, destroyer);
        } catch (RuntimeException e) {
            throw new IOException("Invalid divine form files: " + e.getMessage(), e);
        }
        definitions = rows.isEmpty() ? null : loaded;
        DivineForms.invalidate();
    }

    private static String identity(JsonObject row) {
        return row.get("group").getAsString() + ":" + row.get("id").getAsString() + ":" + row.get("race").getAsString();
    }

    /** A definition row: the entry's own "_kaipath" fields, its file's identity and its native overlay. */
    private static JsonObject row(JsonObject meta, String race, String id, JsonObject entry) {
        JsonObject row = entry.has(META) ? entry.getAsJsonObject(META).deepCopy() : new JsonObject();
        JsonObject form = entry.deepCopy();
        form.remove(META);
        DivineUltraForms.MANAGED_NATIVE.forEach(form::remove);
        form.entrySet().removeIf(e -> e.getKey().startsWith("rgb") || e.getValue().isJsonNull());
        row.addProperty("id", id);
        row.addProperty("race", race);
        row.addProperty("path", DivineForms.text(meta, "path", "kai"));
        row.addProperty("group", DivineForms.text(meta, "group", DivineForms.text(meta, "path", "kai").equals("kai") ? "kaipath_kai" : "kaipath_hakaishin"));
        row.addProperty("stack", DivineForms.flag(meta, "stack", false));
        row.add("form", form);
        return row;
    }
}
