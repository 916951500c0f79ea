/*
 * Drives the divine power feature end to end through the host: chat commands, the client screens,
 * network packets and server ticks. Helpers create a Kai in Training with all trials done and
 * report the active form as "group:form". The tests cover activation and its refusals, the admin
 * editor with its validation, the testing menu acting on another player, energy upkeep, and every
 * way a form ends. Many steps run Host.HOST.tick(10) first, because a form request within 10 ticks
 * of the last one is dropped. Editor tests wrap their changes in DivineFormFilesTest.keepForms so
 * the shared form files are restored.
 */
package com.alviren.kaipath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

/** Divine power command and screen, editor, reload and testing menu, form upkeep. */
class DivinePowerTest {
    private static final Path FORMS = Host.RUN.resolve("config/dragonminez/forms");

    /** A Kai in Training with all mastery trials done and some creation energy. */
    private static ServerPlayer kai(String name, boolean op, long energy) {
        // The profile is changed directly, with no command, so each test picks its starting
        // energy.
        ServerPlayer p = Host.join(name, op);
        KaiProfile k = KaiService.profile(p);
        k.rank = KaiRank.TRAINING;
        k.creationMasteryMask = k.restorationMasteryMask = k.balanceMasteryMask = 0xFFFF;
        k.creationEnergy = energy;
        return p;
    }

    private static StatsData stats(ServerPlayer p) {
        return StatsProvider.of(p);
    }

    private static String active(ServerPlayer p) {
        var c = stats(p).getCharacter();
        // Gives an empty string when no form is active, so assertEquals("", ...) checks that the
        // form is off.
        return c.hasActiveForm() ? c.getActiveFormGroup() + ":" + c.getActiveForm() : "";
    }

    private static String sharedName(String id) {
        // orElseThrow fails the test at once if no shared definition with that id exists.
        return DivineForms.all().stream().filter(d -> d.id().equals(id) && d.race().equals("*")).findFirst().orElseThrow().name();
    }

    @Test
    void divinePowerOpensScreenAndFormCommandActivatesAndOffStops() {
        ServerPlayer p = kai("DpActivate", false, 1000);
        Host.command(p, "/divinepower");
        String screen = Host.screen();
        assertTrue(screen.startsWith("Screen DivinePowerScreen"), screen);
        assertTrue(screen.contains("[Aether Ascendant]"), screen);
        String said = Host.command(p, "/divinepower form divine");
        assertTrue(said.contains("Divine form active: Aether Ascendant"), said);
        assertEquals("kaipath_kai:divine", active(p));
        // 1000 − 25 = 975: only the activation cost is charged, because no upkeep tick has run
        // yet.
        assertEquals(975, KaiService.profile(p).creationEnergy);
        Host.command(p, "/divinepower off");
        assertEquals("", active(p));
    }

    @Test
    void formRequestsAreRefusedUntilEligibleAndRepeatTogglesOff() {
        ServerPlayer p = Host.join("DpRefused", false);
        // Eligibility is checked in a fixed order (rank, then trials, then energy), so each fix
        // below shows the next refusal.
        assertTrue(Host.command(p, "/divinepower form divine").contains("Requires Kai rank TRAINING"));
        KaiProfile k = KaiService.profile(p);
        k.rank = KaiRank.TRAINING;
        Host.HOST.tick(10);
        assertTrue(Host.command(p, "/divinepower form divine").contains("Complete all Kai mastery trials."));
        k.creationMasteryMask = k.restorationMasteryMask = k.balanceMasteryMask = 0xFFFF;
        Host.HOST.tick(10);
        // With the trials done and energy at 0, the energy check is the next to fail.
        assertTrue(Host.command(p, "/divinepower form divine").contains("Requires 25 creation energy."));
        Host.HOST.tick(10);
        // Rose needs a higher rank, and that check comes before the energy check.
        assertTrue(Host.command(p, "/divinepower form rose").contains("Requires Kai rank SUPREME_KAI"));
        Host.HOST.tick(10);
        // An unknown id gets the same message as a disabled form.
        assertTrue(Host.command(p, "/divinepower form nosuchform").contains("Form disabled or unavailable for your race."));
        assertEquals("", active(p));
        k.creationEnergy = 100;
        Host.HOST.tick(10);
        Host.command(p, "/divinepower form divine");
        assertEquals("kaipath_kai:divine", active(p));
        Host.command(p, "/divinepower form divine");
        // The second request comes within the 10-tick gap and is dropped, so the form stays on.
        assertEquals("kaipath_kai:divine", active(p), "a request within 10 ticks is dropped");
        Host.HOST.tick(10);
        Host.command(p, "/divinepower form divine");
        // A request for the form that is already active works as a toggle.
        assertEquals("", active(p), "asking for the active form turns it off");
    }

    @Test
    void adminEditorImportsAndSavesAForm() throws Exception {
        ServerPlayer op = kai("DpEditor", true, 0);
        try (AutoCloseable restore = DivineFormFilesTest.keepForms()) {
            Host.command(op, "/divinepower admin");
            assertTrue(Host.screen().startsWith("Screen DivineFormEditorScreen"), Host.screen());
            JsonObject form = DivineForms.all().stream().filter(d -> d.id().equals("divine") && d.race().equals("*"))
                    .findFirst().orElseThrow().options().deepCopy();
            form.addProperty("name", "Divine Edited");
            Host.HOST.client.f_91068_.m_90911_(form.toString());
            Host.HOST.click("Import");
            Host.HOST.click("Save / Apply");
            // One save must reach the live definitions, kaipath_kai.json and the TOML. The
            // assertions below check all three.
            assertTrue(Host.screen().contains("Saved, persisted"), Host.screen());
            Host.HOST.click("Export");
            assertTrue(Host.HOST.client.f_91068_.m_90876_().contains("Divine Edited"));
            assertEquals("Divine Edited", sharedName("divine"));
            assertTrue(Files.readString(FORMS.resolve("kaipath_kai.json")).contains("Divine Edited"));
            assertTrue(Files.readString(Host.RUN.resolve("config/kaipath-divine-powers.toml")).contains("Divine Edited"));
        }
        // Closing keepForms restores the files and config values, so the shared name goes back to
        // the default.
        assertEquals("Divine Awakening", sharedName("divine"));
    }

    @Test
    void editorRefusesStaleAndInvalidSavesAndNonOperators() throws Exception {
        ServerPlayer plain = Host.join("DpEditorPlain", false);
        // For a non-operator these subcommands are not offered at all, so the parser answers
        // "Incorrect argument".
        for (String sub : List.of("admin", "reload", "testing"))
            assertTrue(Host.command(plain, "/divinepower " + sub).contains("Incorrect argument"), sub);
        // The packet is sent while the non-operator is the client's player. The server must grant
        // nothing and must not create the testing data tag.
        KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.DivineTestingActionPacket(plain.m_20148_(), "unlock_all", ""));
        assertFalse(plain.getPersistentData().m_128441_(DivineFormTesting.DATA), "no grants from a non-operator");
        ServerPlayer op = kai("DpEditorStale", true, 0);
        try (AutoCloseable restore = DivineFormFilesTest.keepForms()) {
            List<DivineForms.Definition> before = DivineForms.all();
            Host.command(op, "/divinepower admin");
            // A reload run by the host after the editor opened makes the editor's copy stale, so
            // Save is refused until Reload.
            Host.HOST.command("/divinepower reload");
            Host.HOST.click("Save / Apply");
            assertTrue(Host.screen().contains("Reload before saving"), Host.screen());
            Host.HOST.click("Reload");
            JsonObject form = before.stream().filter(d -> d.race().equals("*")).findFirst().orElseThrow().options().deepCopy();
            // A multiplier of 0.5 is rejected with the same validation message the file reload
            // uses, and the shared divine name stays unchanged.
            form.addProperty("multiplier", 0.5);
            Host.HOST.client.f_91068_.m_90911_(form.toString());
            Host.HOST.click("Import");
            Host.HOST.click("Save / Apply");
            assertTrue(Host.screen().contains("multipliers must be finite"), Host.screen());
            assertEquals("Divine Awakening", sharedName("divine"));
        }
    }

    @Test
    void testingMenuUnlocksTestsAndRevokesForAnotherPlayer() {
        ServerPlayer target = Host.join("DpTestTarget", false);
        ServerPlayer op = Host.join("DpTester", true);
        Host.command(op, "/divinepower testing DpTestTarget");
        assertTrue(Host.screen().contains("[Player: DpTestTarget]"), Host.screen());
        Host.HOST.click("Unlock all");
        assertTrue(Host.screen().contains("[[Test] Aether Ascendant]"), Host.screen());
        Host.HOST.click("[Test] Aether Ascendant");
        Host.HOST.click("Test");
        // The target has no Kai rank or energy, yet the test unlock still activates the form.
        assertEquals("kaipath_kai:divine", active(target), "test unlock bypasses rank and cost");
        assertTrue(Host.received(target).contains("Divine form testing: DpTester"));
        Host.HOST.click("Master");
        Host.HOST.click("Revoke");
        assertEquals("", active(target), "without the grant a player without rank loses the form");
        // Master sets the mastery to 100, and revoking the grant ends the form but leaves that
        // mastery in place.
        assertEquals(100.0, stats(target).getCharacter().getFormMasteries().getMastery("kaipath_kai", "divine"), "mastery kept");
    }

    @Test
    void upkeepDrainsEnergyGainsMasteryAndEndsWhenDepleted() {
        ServerPlayer p = kai("DpUpkeep", false, 125);
        p.f_19797_ = 1; // no 600-tick creation energy regeneration during the 101 ticks
        Host.command(p, "/divinepower form divine");
        Host.HOST.tick(101);
        // 125 − 25 activation = 100. At 20 ticks per second, 101 ticks hold five whole seconds of
        // upkeep at 2 each, so 100 − 10 = 90.
        assertEquals(90, KaiService.profile(p).creationEnergy, "2 per second for 5 seconds");
        assertEquals(500.0 / 3600, stats(p).getCharacter().getFormMasteries().getMastery("kaipath_kai", "divine"), 1e-9);
        // One energy is less than a single second's drain of 2, so the form ends within the next
        // 20 ticks.
        KaiService.profile(p).creationEnergy = 1;
        Host.HOST.tick(20);
        assertEquals("", active(p));
        assertTrue(Host.received(p).contains("Divine form ended: energy depleted."));
    }

    @Test
    void formStopsOnDeathRespawnLogoutAndLostRank() {
        ServerPlayer p = kai("DpStops", false, 1000);
        Runnable on = () -> {
            // The 10-tick wait comes first so that each new activation is not dropped by the
            // request gap.
            Host.HOST.tick(10);
            Host.command(p, "/divinepower form divine");
            assertEquals("kaipath_kai:divine", active(p));
        };
        on.run();
        p.die(new DamageSource("generic", null, null));
        assertEquals("", active(p), "death");
        p.m_21153_(20);
        on.run();
        // The respawn and logout events are posted straight to the Forge bus, so the form handlers
        // run without a real respawn or disconnect.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(p));
        assertEquals("", active(p), "respawn");
        on.run();
        // A rank drop takes effect on the next tick, with no command needed.
        KaiService.profile(p).rank = KaiRank.CANDIDATE;
        Host.HOST.tick(1);
        assertEquals("", active(p), "rank lost");
        KaiService.profile(p).rank = KaiRank.TRAINING;
        on.run();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        assertEquals("", active(p), "logout");
    }
}
