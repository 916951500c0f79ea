/*
 * Exercises the admin config screen, the Ultra compatibility screen and the Creation blacklist
 * screen through the Host client, clicking widgets by label and sending the config packets
 * straight to the server. Each test checks the result on the server, in KaiSavedData,
 * UltraCompatConfig or the static config values, not only what the screen draws. switchTo picks
 * the player a packet is sent as, so the server judges rights by that player. Page navigation
 * relies on the title sitting on the fourth screen line and on ">" stepping forward one page.
 * Changed world settings are put back in finally blocks.
 */
package com.alviren.kaipath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Admin config screen, Ultra compatibility screen, blacklist screen. */
class AdminConfigTest {
    /**
     * Titles of the pages the control test visits, in the order ">" reaches them, since goTo only
     * steps forward.
     */
    private static final String[] PAGES = {"Ranks & Creation Energy", "Candidate Trials", "Creation Mastery",
            "Restoration Mastery", "Balance Mastery", "Creation & Regeneration", "Restoration & Balance Costs",
            "Balance Cooldown & Promotion", "Supreme Kai Duties & Destroyer Path", "Divine Link & Shared Fate",
            "Kai Abilities", "Kai Kai Teleport Settings", "Divine Potential", "Kai & Destroyer Forms", "Divine Healing"};

    @Test
    void everyConfigPageControlChangesTheServerSetting() {
        ServerPlayer op = Host.join("AcfPages", true);
        KaiSavedData d = KaiSavedData.get(op.m_284548_());
        Host.command(op, "/kai admin config");
        for (String page : PAGES) {
            goTo(page);
            List<AbstractWidget> widgets = widgets();
            int i = 0;
            while (!isControl(label(widgets.get(i)))) i++;
            // A "+" stepper is undone by the widget two places before it, while a toggle or
            // checkbox is undone by clicking it again.
            boolean stepper = label(widgets.get(i)).equals("+");
            String before = settings(d);
            Host.HOST.client.f_91080_.hostClick(widgets.get(i));
            // The snapshot must differ after one click, showing that the control reached the
            // server.
            assertNotEquals(before, settings(d), page);
            // The click must not move the screen to another page.
            assertEquals(page, title());
            Host.HOST.client.f_91080_.hostClick(widgets().get(stepper ? i - 2 : i));
            // After the undo the snapshot equals the one taken before, so each page leaves the
            // settings as it found them.
            assertEquals(before, settings(d), page);
        }
    }

    @Test
    void ownerPagesAndKeysAreForTheOwnerAlone() {
        ServerPlayer op = Host.join("AcfNotOwner", true);
        ServerPlayer plain = Host.join("AcfPlain", false);
        KaiSavedData d = KaiSavedData.get(op.m_284548_());
        // Current values, kept so the refused changes can be compared against them.
        int attack = HakaiAuraConfig.ATTACK.get(), capacity = GlindKaiAffinity.CAPACITY_PERCENT.get(), energy = d.candidateEnergyCap();
        d.setConfig("owner_free_creation", 0);
        Host.command(op, "/kai admin config");
        // An operator who is not the owner sees 16 pages.
        assertTrue(Host.screen().contains("Page 1 / 16"), Host.screen());
        // None of these sends may change anything: the first three are owner keys sent by a plain
        // operator, the last is sent by a player without operator rights.
        send(op, "hakai_aura.attack", attack + 25);
        send(op, "glind.capacity", capacity + 25);
        send(op, "owner.free_creation", 1);
        send(plain, "candidate_energy", energy + 25);
        assertEquals(attack, HakaiAuraConfig.ATTACK.get());
        assertEquals(capacity, GlindKaiAffinity.CAPACITY_PERCENT.get());
        assertFalse(d.ownerFreeCreation());
        assertEquals(energy, d.candidateEnergyCap());

        ServerPlayer owner = Host.owner();
        Host.command(owner, "/kai admin config");
        // The owner sees four more pages than an operator, one of them Owner Custom Features.
        assertTrue(Host.screen().contains("Page 1 / 20"), Host.screen());
        goTo("Owner Custom Features");
        try {
            // Toggling free creation writes it to the saved data, and the screen redraws with the
            // new label.
            Host.HOST.click("Free Creation: OFF");
            assertTrue(d.ownerFreeCreation());
            assertTrue(Host.screen().contains("[Free Creation: ON]"), Host.screen());
        } finally {
            d.setConfig("owner_free_creation", 0);
        }
    }

    @Test
    void pageRequestsOpenTheNamedPageInBothLayouts() {
        // Runs the same path for an operator and for the owner, whose page lists differ in length.
        for (ServerPlayer admin : new ServerPlayer[]{Host.join("AcfPageRequest", true), Host.owner()}) {
            Host.command(admin, "/kai admin config");
            goTo("DMZ Ultra Compatibility");
            // A button on the Ultra page opens a separate screen, and Back returns to the same
            // page.
            Host.HOST.click("Living World Meditation Teaching");
            assertTrue(Host.screen().startsWith("Screen MeditationTrainingConfigScreen"), Host.screen());
            Host.HOST.click("Back");
            assertEquals("DMZ Ultra Compatibility", title());

            // Three pages into the Ultra settings, a link leads back to the admin config screen
            // opened at the matching page.
            Host.HOST.click("Open DMZ Ultra Compatibility Settings");
            for (int i = 0; i < 3; i++) Host.HOST.click(">");
            Host.HOST.click("Bond, Life Link & Shared Fate Settings");
            assertTrue(Host.screen().startsWith("Screen KaiAdminConfigScreen"), Host.screen());
            assertEquals("Divine Link & Shared Fate", title());
        }
    }

    @Test
    void ultraScreenSettingsReachTheWorldConfig() {
        ServerPlayer op = Host.join("AcfUltra", true);
        UltraCompatConfig cfg = UltraCompatConfig.get(op.m_284548_());
        Host.command(op, "/kai admin ultra");
        try {
            Host.HOST.click("Ultra-style menus: ON");
            // Turning the menus off stores 0 for THEME on universe 0.
            assertEquals(0, cfg.value(UltraCompatConfig.Setting.THEME, 0));
            assertTrue(Host.screen().contains("[Ultra-style menus: OFF]"), Host.screen());

            // On a universe page the toggle writes 0 for universe 2 while universe 1 keeps 1, and
            // Reset U2 puts universe 2 back to 1.
            for (int i = 0; i < 4; i++) Host.HOST.click(">");
            Host.HOST.click("Universe >");
            Host.HOST.click("Accept candidates here: ON");
            assertEquals(0, cfg.value(UltraCompatConfig.Setting.CANDIDACY_ALLOWED, 2));
            assertEquals(1, cfg.value(UltraCompatConfig.Setting.CANDIDACY_ALLOWED, 1));
            Host.HOST.click("Reset U2");
            assertEquals(1, cfg.value(UltraCompatConfig.Setting.CANDIDACY_ALLOWED, 2));
            // The Kai screens follow the synced setting: the plain layout lists the rank.
            Host.HOST.command("/kai status");
            assertTrue(Host.screen().contains("Rank: Uninitiated"), Host.screen());
        } finally {
            // Restores THEME on universe 0 to 1 and clears universe 2's settings.
            cfg.set("theme", 0, 1);
            cfg.resetUniverse(2);
        }
    }

    @Test
    void ultraSettingsKeepTheirScopesRangesAndMapping() {
        ServerPlayer op = Host.join("AcfUltraRules", true);
        ServerPlayer plain = Host.join("AcfUltraPlain", false);
        UltraCompatConfig cfg = UltraCompatConfig.get(op.m_284548_());
        try {
            // A plain player's send is ignored, and a send for universe 3 does not reach universe
            // 0, whose interval stays 5.
            ultra(plain, "spawn_interval", 0, 40);
            ultra(op, "spawn_interval", 3, 40);
            assertEquals(5, cfg.value(UltraCompatConfig.Setting.SPAWN_INTERVAL, 0));

            // 5000 is clamped to 300.
            ultra(op, "spawn_interval", 0, 5000);
            assertEquals(300, cfg.value(UltraCompatConfig.Setting.SPAWN_INTERVAL, 0));
            // Setting universe 3's destroyer universe to 5 also sets universe 5's to 3, so the
            // pairing holds both ways.
            ultra(op, "destroyer_universe", 3, 5);
            assertEquals(5, cfg.value(UltraCompatConfig.Setting.DESTROYER_UNIVERSE, 3));
            assertEquals(3, cfg.value(UltraCompatConfig.Setting.DESTROYER_UNIVERSE, 5));
        } finally {
            cfg.set("spawn_interval", 0, 5);
            cfg.resetUniverse(3);
            cfg.resetUniverse(5);
        }
        // Without Ultra the command still answers but opens no Ultra screen, and a direct request
        // packet is answered with a message that Ultra is required.
        Host.withoutUltra(() -> {
            assertFalse(Host.command(op, "/kai admin ultra").isEmpty());
            assertFalse(Host.screen().contains("UltraCompatConfigScreen"));
            Host.HOST.switchTo(op);
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestUltraConfigPacket());
            assertTrue(Host.received(op).contains("require DMZ Ultra to be installed"));
        });
    }

    @Test
    void blacklistScreenTogglesEntriesButNotLockedMasters() {
        ServerPlayer op = Host.join("AcfBlacklist", true);
        KaiSavedData d = KaiSavedData.get(op.m_284548_());
        // Starts with pig unlisted.
        d.unblacklistCreation("minecraft:pig");
        Host.command(op, "/kai admin blacklist open");
        assertTrue(Host.screen().startsWith("Screen CreationBlacklistScreen"), Host.screen());
        Host.command(op, "/kai admin blacklist");
        try {
            // Filters the list to the pig before clicking its unchecked entry.
            Host.HOST.type(1, "minecraft:pig");
            Host.HOST.click("[ ] entity.minecraft.pig");
            assertTrue(d.isCreationBlacklisted("minecraft:pig"));
            // The entry redraws checked, with its id beside the name.
            assertTrue(Host.screen().contains("[[X] entity.minecraft.pig  (minecraft:pig)]"), Host.screen());
            Host.command(op, "/kai admin blacklist open");
            Host.HOST.type(1, "master_whis");
            // The master entry shows checked yet is not in the saved list, and clicking it does
            // not add it.
            Host.HOST.click("[X] entity.dragonminez.master_whis");
            assertFalse(d.isCreationBlacklisted("dragonminez:master_whis"));
            Host.command(op, "/kai admin blacklist open");
            Host.HOST.type(1, "minecraft:pig");
            // Clicking the checked pig again removes it from the list.
            Host.HOST.click("[X] entity.minecraft.pig");
            assertFalse(d.isCreationBlacklisted("minecraft:pig"));
        } finally {
            d.unblacklistCreation("minecraft:pig");
        }
    }

    private static void send(ServerPlayer p, String key, int value) {
        // Makes p the sending client, so the server checks p's rights for the key.
        Host.HOST.switchTo(p);
        KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SetAdminConfigPacket(key, value));
    }

    private static void ultra(ServerPlayer p, String key, int universe, int value) {
        Host.HOST.switchTo(p);
        KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SetUltraConfigPacket(key, universe, value));
    }

    /** Clicks ">" on the admin config screen until the page titled so is shown. */
    private static void goTo(String title) {
        // Stops after 20 clicks, so a title that never appears fails the assertion instead of
        // looping forever.
        for (int i = 0; i < 20 && !title.equals(title()); i++) Host.HOST.click(">");
        assertEquals(title, title());
    }

    /** The page title the admin config screen draws under its heading. */
    private static String title() {
        return Host.HOST.screenLines().get(3).trim();
    }

    private static List<AbstractWidget> widgets() {
        Screen screen = Host.HOST.client.f_91080_;
        return screen.hostWidgets();
    }

    private static String label(AbstractWidget w) {
        return w.m_6035_().getString();
    }

    private static boolean isControl(String label) {
        // Label shapes counted as controls: a stepper "+", an ON/OFF toggle and a checked or
        // unchecked box.
        return label.equals("+") || label.endsWith(": ON") || label.endsWith(": OFF") || label.startsWith("[X] ") || label.startsWith("[ ] ");
    }

    private static String settings(KaiSavedData d) {
        // Writes the saved data through m_7176_ into a fresh tag and appends FEATURES_ENABLED, so
        // a change to either gives a different string.
        return d.m_7176_(new CompoundTag()) + " " + DivinePowerConfig.FEATURES_ENABLED.get();
    }
}
