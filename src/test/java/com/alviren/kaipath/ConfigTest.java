/*
 * Checks the link between the divine power TOML, the Kai form JSON file and what the running host
 * reports after a config reload. The tests edit both files on disk, reload, assert on config
 * values and form titles, and always write the old contents back afterwards. Every test runs
 * against the same shared host folder, so each one restores the files and reloads before it
 * returns. The last test changes a switch through a network packet instead and checks that the
 * change reaches the file and survives a reload.
 */
package com.alviren.kaipath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.Test;

/** Server configs load and save; a config reload invalidates the divine forms. */
class ConfigTest {
    private static final Path TOML = Host.RUN.resolve("config/kaipath-divine-powers.toml");
    private static final Path KAI_FILE = Host.RUN.resolve("config/dragonminez/forms/kaipath_kai.json");

    /**
     * Gives the title of the human "divine" form in the "kaipath_kai" path, so the tests can see
     * which form file content is live.
     */
    private static String humanDivine() {
        return DivineForms.title("human", DivineForms.find("human", "kaipath_kai", "divine"));
    }

    /**
     * Wraps the checked IOException so the call can be made inside a Runnable body, which cannot
     * throw checked exceptions.
     */
    private static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Runs the body on edited files, then puts the files back and reloads. */
    private static void withFiles(String toml, String kai, Runnable body) throws Exception {
        // Both originals are read before anything is written, so the finally block can restore
        // them even if the first write or the body fails.
        String oldToml = Files.readString(TOML), oldKai = Files.readString(KAI_FILE);
        try {
            Files.writeString(TOML, toml);
            Files.writeString(KAI_FILE, kai);
            // After each reload one host tick runs before any assertion. The restore path does the
            // same, so the next test starts from reloaded state.
            ModLoader.reloadConfigs();
            Host.HOST.tick(1);
            body.run();
        } finally {
            Files.writeString(TOML, oldToml);
            Files.writeString(KAI_FILE, oldKai);
            ModLoader.reloadConfigs();
            Host.HOST.tick(1);
        }
    }

    @Test
    void reloadReadsEditedTomlAndRefreshesDivineForms() throws Exception {
        // String.replace changes nothing when the exact default text is missing, so the assertions
        // inside the body would then fail rather than pass silently.
        String toml = Files.readString(TOML).replace("energyPerSecond = 2", "energyPerSecond = 7");
        String kai = Files.readString(KAI_FILE).replace("\"Aether Ascendant\"", "\"Aether Reloaded\"");
        // The baseline is taken before the edit, which proves that the later "Aether Reloaded"
        // title comes from the reload.
        assertEquals("Aether Ascendant", humanDivine());
        withFiles(toml, kai, () -> {
            assertEquals(7, DivinePowerConfig.DESTROYER_DRAIN.get());
            assertEquals("Aether Reloaded", humanDivine());
        });
        // After withFiles returns, the restored files must be live again: drain back to 2 and the
        // original title.
        assertEquals(2, DivinePowerConfig.DESTROYER_DRAIN.get());
        assertEquals("Aether Ascendant", humanDivine());
    }

    @Test
    void invalidTomlValuesFallBackToDefaults() throws Exception {
        // The regex matches the first line whose text starts with forms = ["{, keeps its
        // indentation through $1, and puts in a one-entry list whose JSON id is "off". The two
        // numeric edits push values outside what the config accepts.
        String toml = Files.readString(TOML)
                .replaceFirst("(?m)^(\\s*)forms = \\[\"\\{.*$", "$1forms = [\"{\\\\\"id\\\\\":\\\\\"off\\\\\"}\"]")
                .replace("statMultiplier = 2.0", "statMultiplier = 500.0")
                .replace("requiredKills = 5", "requiredKills = 0");
        // Guards the regex: if the forms line was not found, the test stops here instead of
        // checking a file that was never broken.
        assertTrue(toml.contains("\"{\\\"id\\\":\\\"off\\\"}\""), toml);
        withFiles(toml, Files.readString(KAI_FILE), () -> {
            // kai.forms itself is overwritten in memory by the settings sync (see report), so the
            // corrected file shows the default seeds.
            String saved = read(TOML);
            // The corrected file must hold the default seeds and no longer contain the "off"
            // entry.
            assertTrue(saved.contains("Divine Awakening") && !saved.contains("\\\"off\\\""), saved);
            assertEquals(2.0, DivinePowerConfig.DESTROYER_MULTIPLIER.get());
            assertEquals(5, DivinePowerConfig.CORRUPT_KILLS.get());
        });
    }

    @Test
    void switchChangedInGameIsSavedAndSurvivesReload() throws Exception {
        ServerPlayer op = Host.join("CfgSaver", true);
        String before = Files.readString(TOML);
        try {
            // The value 1 turns the boolean switch on. The packet goes out from the client, whose
            // player is the operator who joined last.
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SetAdminConfigPacket("divine.destroyer.hakaishinEnabled", 1));
            // The file is checked right after the packet, with no tick and no reload, so the
            // setting is written to disk at once.
            assertTrue(Files.readString(TOML).contains("hakaishinEnabled = true"));
            ModLoader.reloadConfigs();
            assertTrue(DivinePowerConfig.DESTROYER_ENABLED.get());
        } finally {
            Files.writeString(TOML, before);
            ModLoader.reloadConfigs();
        }
        // The restored file had the switch off, so the reload must bring that value back.
        assertFalse(DivinePowerConfig.DESTROYER_ENABLED.get());
    }
}
