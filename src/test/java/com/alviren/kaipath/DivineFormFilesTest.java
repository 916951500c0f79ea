/*
 * Tests the per-path Kai form JSON files under config/dragonminez/forms and the language overlay
 * that names forms and groups from them. The tests check that files seeded with race presets win
 * over the TOML form list. They also check that presets are added only once, that a bad file
 * leaves the previous definitions in place, and that an editor commit writes per-race files and
 * deletes dropped groups. keepForms takes a snapshot of every form file and every divine config
 * value; closing it puts both back and reloads. DivinePowerTest uses it for the same reason.
 */
package com.alviren.kaipath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dragonminez.common.config.ConfigManager;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.locale.Language;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.ForgeConfigSpec;

import org.junit.jupiter.api.Test;

/** DivineFormFiles (config/dragonminez/forms/kaipath_*.json) and DivineFormNames. */
class DivineFormFilesTest {
    /**
     * These paths sit under the shared host run folder, so any edit here is seen by every later
     * test until it is restored.
     */
    private static final Path CONFIG = Host.RUN.resolve("config/dragonminez");
    private static final Path FORMS = CONFIG.resolve("forms");
    private static final Path KAI_FILE = FORMS.resolve("kaipath_kai.json");

    private static JsonObject json(Path file) throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    /**
     * Returns null when the kaipath_kai path has no form with that id for the race, which lets
     * tests assert that a form is absent.
     */
    private static String title(String race, String id) {
        DivineForms.Definition d = DivineForms.find(race, "kaipath_kai", id);
        return d == null ? null : DivineForms.title(race, d);
    }

    /** Restores the form files and the divine power config values when closed. */
    static AutoCloseable keepForms() throws Exception {
        // Maps each file in the forms folder to its text at snapshot time. Files created later are
        // missing from this map and are deleted on close.
        Map<Path, String> files = new HashMap<>();
        try (Stream<Path> s = Files.list(FORMS)) {
            for (Path f : s.toList()) files.put(f, Files.readString(f));
        }
        Map<ForgeConfigSpec.ConfigValue<Object>, Object> values = new HashMap<>();
        // Walks the whole spec tree, not just the top level, so nested section values are captured
        // too.
        collect(DivinePowerConfig.SPEC.getValues(), values);
        // Restore order matters: files first, then config values and save, then
        // DivineFormFiles.reload. The reload must read the restored files and config, not the
        // edited ones.
        return () -> {
            try (Stream<Path> s = Files.list(FORMS)) {
                // Removes files that did not exist at snapshot time, such as the per-race file an
                // editor commit writes.
                for (Path f : s.toList()) if (!files.containsKey(f)) Files.delete(f);
            }
            for (var e : files.entrySet()) Files.writeString(e.getKey(), e.getValue());
            values.forEach(ForgeConfigSpec.ConfigValue::set);
            // set only changes the values in memory. Saving writes them back to the TOML so the
            // next reload reads the restored values.
            DivinePowerConfig.SPEC.save();
            DivineFormFiles.reload();
        };
    }

    @SuppressWarnings("unchecked")
    private static void collect(UnmodifiableConfig level, Map<ForgeConfigSpec.ConfigValue<Object>, Object> out) {
        level.valueMap().values().forEach(v -> {
            if (v instanceof ForgeConfigSpec.ConfigValue<?> c) out.put((ForgeConfigSpec.ConfigValue<Object>) c, c.get());
            else collect((UnmodifiableConfig) v, out);
        });
    }

    @Test
    void seededFilesCarryPresetsAndTakePrecedenceOverTheConfig() throws Exception {
        JsonObject meta = json(KAI_FILE).getAsJsonObject(DivineUltraForms.META);
        // The failure message prints the meta keys, so a missing preset version marker is easy to
        // spot.
        assertTrue(meta.has(DivineRacePresets.VERSION) && meta.has(DivineRosePresets.VERSION), meta.keySet().toString());
        assertTrue(Files.exists(FORMS.resolve("kaipath_hakaishin.json")));
        assertEquals("Aether Ascendant", title("human", "divine"));
        assertEquals("Ascendant Rosé", title("human", "rose"));
        List<? extends String> kaiForms = DivinePowerConfig.KAI_FORMS.get();
        // The config list is set to a form named Other. Since files take precedence, Other must
        // stay unknown and divine must still come from the file. The finally block puts the list
        // back for the other tests.
        try {
            DivinePowerConfig.KAI_FORMS.set(List.of("{\"id\":\"other\",\"name\":\"Other\"}"));
            assertNull(title("human", "other"));
            assertEquals("Aether Ascendant", title("human", "divine"));
            JsonArray kai = DivineFormAdmin.snapshot().getAsJsonArray("kai");
            assertFalse(kai.toString().contains("\"Other\""));
            // The editor snapshot is built from the file forms, not from the TOML list that was
            // just set.
            assertTrue(kai.toString().contains("\"Aether Ascendant\""), "editor document holds the file forms");
        } finally {
            DivinePowerConfig.KAI_FORMS.set(kaiForms);
        }
    }

    @Test
    void racePresetsAreAppliedOnceAndSkipACustomisedSharedForm() throws Exception {
        JsonObject seed = new JsonObject();
        JsonArray kai = new JsonArray(), destroyer = new JsonArray();
        // The seed copies the shared ("*") definitions. Those on path "kai" go into the kai array
        // and all others go to destroyer. deepCopy keeps later edits to the seed from touching the
        // live definitions.
        DivineForms.all().stream().filter(d -> d.race().equals("*"))
                .forEach(d -> (d.path().equals("kai") ? kai : destroyer).add(d.options().deepCopy()));
        seed.add("kai", kai);
        seed.add("destroyer", destroyer);
        Set<String> races = Set.of("human", "saiyan");
        // Two fresh folders keep the two scenarios apart: the first tests a second start over
        // existing files, the second tests a first start with a customised seed.
        Path first = Files.createTempDirectory("kaipath-forms"), second = Files.createTempDirectory("kaipath-forms");
        try {
            DivineFormFiles.start(first, races, seed);
            Path file = first.resolve("forms/kaipath_kai.json");
            assertEquals("Aether Ascendant", title("human", "divine"));
            JsonObject document = json(file);
            // Deleting the human entry from raceOverrides imitates a server owner removing the
            // preset.
            document.getAsJsonObject(DivineUltraForms.META).getAsJsonObject("raceOverrides").remove("human");
            Files.writeString(file, document.toString());
            DivineFormFiles.start(first, races, seed);
            // With no preset, the human title falls back to the race name plus the shared name.
            // The preset marker stops the start from adding it back.
            assertEquals("Human Divine Awakening", title("human", "divine"), "a removed preset is not added again");
            assertEquals("Primal Godfire", title("saiyan", "divine"));

            // The first shared kai entry is the divine form, as the human title checked below
            // shows. Renaming it makes the shared divine count as customised.
            kai.get(0).getAsJsonObject().addProperty("name", "Custom Divine");
            DivineFormFiles.start(second, races, seed);
            JsonObject human = json(second.resolve("forms/kaipath_kai.json")).getAsJsonObject(DivineUltraForms.META)
                    .getAsJsonObject("raceOverrides").getAsJsonObject("human");
            // A preset is skipped only for the customised form. Rose keeps its preset in the same
            // start.
            assertFalse(human.has("divine"), "customised shared divine gets no preset");
            assertTrue(human.has("rose"));
            assertEquals("Human Custom Divine", title("human", "divine"));
        } finally {
            // Starts again on the real config folder with every race and the current editor
            // snapshot, so later tests see the normal forms.
            DivineFormFiles.start(CONFIG, ConfigManager.getAllRaceCharacters().keySet(), DivineFormAdmin.snapshot());
        }
        assertEquals("Aether Ascendant", title("human", "divine"));
    }

    @Test
    void reloadKeepsThePreviousFormsWhenAFileIsBad() throws Exception {
        ServerPlayer op = Host.join("FilesReloader", true);
        String good = Files.readString(KAI_FILE);
        List<DivineForms.Definition> before = DivineFormFiles.definitions();
        try {
            // Unparseable JSON must make the reload report name the file.
            Files.writeString(KAI_FILE, "{ broken");
            assertTrue(Host.command(op, "/divinepower reload").contains("kaipath_kai.json"));
            // Parseable JSON with a multiplier of 0.5 fails validation and gives the general
            // invalid-files message instead.
            Files.writeString(KAI_FILE, good.replaceFirst("\"multiplier\": 1.5", "\"multiplier\": 0.5"));
            assertTrue(Host.command(op, "/divinepower reload").contains("Invalid divine form files"));
            // assertSame needs the very same list instance, so a rejected reload must not even
            // rebuild the definitions.
            assertSame(before, DivineFormFiles.definitions());
            assertEquals("Aether Ascendant", title("human", "divine"));
            // A valid edit after two failures is still accepted, which shows that failed reloads
            // leave nothing stuck.
            Files.writeString(KAI_FILE, good.replace("\"Aether Ascendant\"", "\"Aether Edited\""));
            assertTrue(Host.command(op, "/divinepower reload").contains("Reloaded divine forms"));
            assertEquals("Aether Edited", title("human", "divine"));
        } finally {
            Files.writeString(KAI_FILE, good);
            DivineFormFiles.reload();
        }
    }

    @Test
    void editorCommitPersistsPerRaceFilesAndDropsRemovedGroups() throws Exception {
        ServerPlayer op = Host.join("FilesCommitter", true);
        try (AutoCloseable restore = keepForms()) {
            JsonObject root = DivineFormAdmin.snapshot();
            // An empty destroyer array drops that group, so the commit must delete
            // kaipath_hakaishin.json.
            root.add("destroyer", new JsonArray());
            for (var e : root.getAsJsonArray("kai"))
                if (e.getAsJsonObject().get("race").getAsString().equals("human") && e.getAsJsonObject().get("id").getAsString().equals("divine"))
                    e.getAsJsonObject().addProperty("name", "Aether Committed");
            // An empty string from commit means no validation error.
            assertEquals("", DivineFormAdmin.commit(op, root));
            assertFalse(Files.exists(FORMS.resolve("kaipath_hakaishin.json")));
            // The human edit goes to a per-race file rather than into the shared kaipath_kai.json.
            assertTrue(Files.readString(FORMS.resolve("kaipath_kai.human.json")).contains("Aether Committed"));
            // The shared file keeps its preset version marker through the commit, so the presets
            // are not seeded again later.
            assertTrue(json(KAI_FILE).getAsJsonObject(DivineUltraForms.META).has(DivineRacePresets.VERSION), "markers kept");
            assertEquals("Aether Committed", title("human", "divine"));
        }
        // Closing keepForms deletes the per-race file and reloads, which brings the seeded title
        // back.
        assertEquals("Aether Ascendant", title("human", "divine"));
    }

    @Test
    void languageOverlayNamesDivineFormsAndGroups() {
        // A non-operator join is enough, because only the client's language lookup is used.
        Host.join("FilesLanguage", false);
        Language language = Language.m_128107_();
        assertEquals("Aether Ascendant", language.m_118919_("race.dragonminez.human.form.kaipath_kai.divine", "?"));
        // A race with no preset still gets a name: the race id, capitalised, before the shared
        // form name.
        assertEquals("Zzz Divine Awakening", language.m_118919_("race.dragonminez.zzz.form.kaipath_kai.divine", "?"));
        assertEquals("Kai Forms", language.m_118919_("race.dragonminez.human.group.kaipath_kai", "?"));
        // Unknown kaipath form ids and groups outside kaipath both return the caller's fallback
        // "?".
        assertEquals("?", language.m_118919_("race.dragonminez.human.form.kaipath_kai.nosuch", "?"));
        assertEquals("?", language.m_118919_("race.dragonminez.human.form.superforms.first", "?"));
        assertNull(DivineFormNames.resolve("race.dragonminez.human.group.superforms"));
    }
}
