/*
 * Drives the /kai admin meditation command, its config screen and the god-forms screen, then
 * checks the effect in MeditationTrainingData, which every test reads through data(). Each case
 * sends chat commands, clicks and typing through Host, or raw packets, and then compares the
 * stored settings or overrides. Tests that change settings or a race override save them first and
 * put them back in a finally block, because the same data object outlives each test.
 */
package com.alviren.kaipath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** /kai admin meditation, its config screen and the god-forms screen. */
class MeditationAdminTest {
    /**
     * Looked up again on each call, so the tests always read the live stored object and never a
     * copy held across commands.
     */
    private static MeditationTrainingData data() {
        return MeditationTrainingData.get(Host.HOST.server.m_129783_());
    }

    @Test
    void setAndResetSettingsByCommand() {
        ServerPlayer op = Host.join("MeditationAdminSet", true);
        MeditationTrainingData d = data();
        MeditationTrainingData.Settings before = d.settings();
        try {
            // The bare command prints the current settings, so the saved radius must show up in
            // its reply.
            assertTrue(Host.command(op, "/kai admin meditation").contains("radius " + before.radius()));
            // 500 is above the range, so the reply shows 128: out-of-range high values are clamped
            // to a ceiling of 128, not refused.
            assertTrue(Host.command(op, "/kai admin meditation set radius 500").contains("radius 128"));
            assertEquals(128, d.settings().radius());
            Host.command(op, "/kai admin meditation set potential_minutes 20.9");
            // 20.9 is stored as 20, so fractional minutes are truncated, not rounded.
            assertEquals(20, d.settings().potentialMinutes());
            // A boolean setting takes 0 as false.
            Host.command(op, "/kai admin meditation set mastery 0");
            assertFalse(d.settings().mastery());

            assertTrue(Host.command(op, "/kai admin meditation set speed 5").contains("Unknown meditation setting: speed"));
            // The config screen below reaches 127, so the floor is under 128; -3 is refused
            // outright, not clamped, and the radius stays at 128.
            Host.command(op, "/kai admin meditation set radius -3");
            assertEquals(128, d.settings().radius());

            // reset replaces every field with Settings.defaults(), and equality of the whole
            // record is what gets checked.
            Host.command(op, "/kai admin meditation reset");
            assertEquals(MeditationTrainingData.Settings.defaults(), d.settings());
        } finally {
            // Restores the settings found on entry so later tests see unchanged values.
            d.settings(before);
        }
    }

    @Test
    void formOverrideIsResolvedThenCleared() {
        ServerPlayer op = Host.join("MeditationAdminForm", true);
        MeditationTrainingData d = data();
        try {
            // The race is given as "Saiyan" and stored under "saiyan"; the kind, group and name
            // arguments are joined with colons into the target "form:godforms:god".
            String out = Host.command(op, "/kai admin meditation form Saiyan form godforms god");
            assertTrue(out.contains("First god-form teaching target for saiyan: form:godforms:god"), out);
            assertEquals("form:godforms:god", d.override("saiyan"));

            // Each of the three bad inputs (an unknown form name, a kind other than form, an
            // unknown group) gets its own message.
            assertTrue(Host.command(op, "/kai admin meditation form saiyan form godforms nothing").contains("override form is missing"));
            assertTrue(Host.command(op, "/kai admin meditation form saiyan aura godforms god").contains("Invalid god-form override"));
            assertTrue(Host.command(op, "/kai admin meditation form saiyan form nogroup god").contains("group is unavailable"));
            // A refused override leaves the earlier one in place.
            assertEquals("form:godforms:god", d.override("saiyan"));

            // clearform matches the race without regard to case, so "SAIYAN" clears the "saiyan"
            // entry.
            Host.command(op, "/kai admin meditation clearform SAIYAN");
            assertNull(d.override("saiyan"));
        } finally {
            // Passing null removes the override, so later tests start with automatic selection.
            d.override("saiyan", null);
        }
    }

    @Test
    void resetProgressClearsTheLearnersWork() {
        ServerPlayer op = Host.join("MeditationAdminProgressOp", true);
        ServerPlayer learner = Host.join("MeditationAdminLearner", false);
        MeditationTrainingData d = data();
        // A progress key takes the form god:<race>:<target>, where the target is the same
        // form:group:name string used by overrides.
        String key = "god:saiyan:form:godforms:god";
        // A single advance(1, 1_000L) leaves 20 units of work recorded under this key and index 1,
        // which gives a known non-zero value for the reset to clear.
        d.progress(learner.m_20148_(), key, 1).advance(1, 1_000L);
        assertEquals(20L, d.work(learner.m_20148_(), key, 1));

        // resetprogress finds the learner by player name and zeroes the work stored under that
        // learner's UUID.
        assertTrue(Host.command(op, "/kai admin meditation resetprogress MeditationAdminLearner").contains("progress reset"));
        assertEquals(0L, d.work(learner.m_20148_(), key, 1));
    }

    @Test
    void configScreenEditsSettingsForOperatorsOnly() {
        ServerPlayer op = Host.join("MeditationAdminScreen", true);
        ServerPlayer plain = Host.join("MeditationAdminScreenPlain", false);
        MeditationTrainingData d = data();
        MeditationTrainingData.Settings before = d.settings();
        try {
            // Starting from the defaults fixes the button labels, so the teaching toggle reads ON
            // before the click.
            d.settings(MeditationTrainingData.Settings.defaults());
            Host.command(op, "/kai admin meditation config");
            assertTrue(Host.screen().startsWith("Screen MeditationTrainingConfigScreen"), Host.screen());
            // The "Supreme Kai teaching" button switches the potential setting, and its label
            // changes to OFF.
            Host.HOST.click("Supreme Kai teaching: ON");
            assertFalse(d.settings().potential());
            assertTrue(Host.screen().contains("[Supreme Kai teaching: OFF]"), Host.screen());
            // Field 1 on the first page edits the radius; 160 goes through the same clamp as the
            // command and becomes 128.
            Host.HOST.type(1, "160");
            Host.HOST.click("Set");
            assertEquals(128, d.settings().radius());
            // "-" steps the radius down by one, from 128 to 127.
            Host.HOST.click("-");
            assertEquals(127, d.settings().radius());

            // ">" moves to the next page, where field 1 edits masteryMinutes; 20000 is clamped to
            // 1440.
            Host.HOST.click(">");
            Host.HOST.type(1, "20000");
            Host.HOST.click("Set");
            assertEquals(1440, d.settings().masteryMinutes());
            assertTrue(Host.screen().contains("First God-Form Mastery"), Host.screen());

            // Packets with a NaN value or an unknown key, and any packet from the non-operator
            // after switchTo(plain), must all leave the radius at 127.
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SetMeditationConfigPacket("radius", Double.NaN));
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SetMeditationConfigPacket("speed", 3));
            Host.HOST.switchTo(plain);
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SetMeditationConfigPacket("radius", 90));
            assertEquals(127, d.settings().radius());
        } finally {
            d.settings(before);
        }
    }

    @Test
    void godFormsScreenSelectsAndClearsRaceTarget() {
        ServerPlayer op = Host.join("MeditationAdminGodForms", true);
        MeditationTrainingData d = data();
        try {
            Host.command(op, "/kai admin meditation config");
            Host.HOST.click("God Forms");
            // Each race starts in automatic mode and its button shows that mode.
            assertTrue(Host.screen().contains("[Saiyan - Automatic]"), Host.screen());
            Host.HOST.click("Saiyan - Automatic");
            // Opening a race shows the target that automatic selection would pick.
            assertTrue(Host.screen().contains("Auto: form:godforms:god"), Host.screen());
            Host.HOST.click("form:godforms:god");
            assertEquals("form:godforms:god", d.override("saiyan"));
            // The chosen entry is marked as selected and flagged as inactive.
            assertTrue(Host.screen().contains("[[Selected] form:godforms:god] (inactive)"), Host.screen());

            Host.HOST.click("Automatic selection");
            assertNull(d.override("saiyan"));
            // A target that is not a god form is refused by the server, the override stays empty,
            // and the operator is told it is no longer available.
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SetMeditationGodFormPacket("saiyan", "stack:kaioken:x9"));
            assertNull(d.override("saiyan"));
            assertTrue(Host.received(op).contains("no longer available"));

            // Races goes back to the race list, and Back from there returns to the main config
            // screen.
            Host.HOST.click("Races");
            Host.HOST.click("Back");
            assertTrue(Host.screen().startsWith("Screen MeditationTrainingConfigScreen"), Host.screen());
        } finally {
            // Clears any override a failed assertion left behind.
            d.override("saiyan", null);
        }
    }
}
