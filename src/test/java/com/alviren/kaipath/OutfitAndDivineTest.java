/*
 * Checks the Kai features a player can see and use: the outfit screen and uniform sync to other
 * clients, mask textures built from the sheets, the guards on the uniform packets, the divine heal
 * key, the divine radial wheel, and the life link between a Supreme Kai and a Destroyer with the
 * bond screen that shows it. Players are given ranks directly, through supreme() or by setting
 * profile fields, instead of by running trials. Screens, keys and packets go through Host's
 * client, and results are read back from the server profile or the client state classes. Each test
 * resets the profiles, config switches, seats or entities it touched in finally.
 */
package com.alviren.kaipath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dmzultra.divine.path.DestroyerPath;
import com.dmzultra.host.DestroyerHost;
import com.dragonminez.client.events.LockOnEvent;
import com.dragonminez.common.stats.StatsProvider;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

/** Outfit and uniform sync, divine heal, divine radial, divine link and bond. */
class OutfitAndDivineTest {
    @Test
    void outfitScreenSavesAndSyncsTheUniform() {
        ServerPlayer p = supreme("OutfitSave", 12);
        try {
            // The status screen holds the button that opens the outfit screen.
            Host.command(p, "/kai status");
            Host.HOST.click("Customize Kai Outfit");
            assertTrue(Host.screen().startsWith("Screen KaiOutfitScreen"), Host.screen());
            // Clicking the "Outfit: OFF" button turns the uniform on, and supremeUniform is true
            // after saving.
            Host.HOST.click("Outfit: OFF");
            Host.HOST.click("Style: Ceremonial");
            // Field 1 takes the cloth colour as hex, so "FF0000" is saved as 0xFF0000.
            Host.HOST.type(1, "FF0000");
            Host.HOST.click("Save");
            KaiProfile k = KaiService.profile(p);
            assertTrue(k.supremeUniform);
            assertEquals(0xFF0000, k.outfit().cloth());
            // After the style click the saved outfit does not cover the arms.
            assertFalse(k.outfit().coversArms());
            // The client-side copy for the wearer's UUID already shows the uniform on with the
            // same colour.
            ClientSupremeUniformState.State state = ClientSupremeUniformState.saved(p.m_20148_());
            assertTrue(state.on());
            assertEquals(0xFF0000, state.outfit().cloth());
            // A watcher gets the visible uniforms at login, and again when it starts tracking the wearer.
            ServerPlayer watcher = Host.join("OutfitWatcher", false);
            assertTrue(ClientSupremeUniformState.saved(p.m_20148_()).on());
            // Logging out clears the client copy; StartTracking makes the server send it again.
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            assertFalse(ClientSupremeUniformState.saved(p.m_20148_()).on());
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(watcher, p));
            assertTrue(ClientSupremeUniformState.saved(p.m_20148_()).on());
        } finally {
            KaiService.reset(p);
        }
        // An operator's part saved as "admin" starts as "admin" again, so saving keeps its RGB modifier.
        ServerPlayer op = Host.join("OutfitOperator", true);
        KaiService.profile(op).rank = KaiRank.SUPREME_KAI;
        try {
            Host.HOST.client.m_91152_(new KaiOutfitScreen(null));
            // Field 2 takes the text "admin" from an operator, which saves rgbOutfitParts as 2.
            Host.HOST.type(2, "admin");
            Host.HOST.click("Save");
            assertEquals(2, KaiService.profile(op).rgbOutfitParts);
            Host.HOST.client.m_91152_(new KaiOutfitScreen(null));
            // Reopening the screen and saving with no edits keeps 2, since the part loads as
            // "admin" again.
            Host.HOST.click("Save");
            assertEquals(2, KaiService.profile(op).rgbOutfitParts);
        } finally {
            KaiService.reset(op);
        }
    }

    @Test
    void uniformMasksAreBuiltFromTheSheets() {
        // The masks come from the shipped sheets; each part and style gets its own texture.
        assertTrue(Host.HOST.client.m_91097_().m_118506_(KaiOutfitTextures.mask(0)) != null);
        // The same part in style 2 gets a different texture location from the default style.
        assertFalse(KaiOutfitTextures.mask(0).equals(KaiOutfitTextures.mask(0, 2)));
        // Skin tones stay out of the battle gi masks; fixed boot and belt cells win over hue.
        assertEquals(-1, KaiOutfitTextures.battleRegion(40, 40, 200, 150, 110));
        // (3,30) and (22,29) use the same colour but give regions 4 and 3, so these fixed cells
        // decide the region and the colour does not.
        assertEquals(4, KaiOutfitTextures.battleRegion(3, 30, 40, 60, 200));
        assertEquals(3, KaiOutfitTextures.battleRegion(22, 29, 40, 60, 200));
    }

    @Test
    void uniformToggleHueAndSaveAreGuarded() {
        ServerPlayer p = supreme("OutfitGuard", 12);
        try {
            KaiProfile k = KaiService.profile(p);
            k.supremeUniformHue = 10;
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.ToggleSupremeUniformPacket());
            // The hue wraps within 0–359: 10 − 30 = −20 becomes 340.
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.ChangeSupremeUniformHuePacket(-30));
            assertTrue(k.supremeUniform);
            assertEquals(340, k.supremeUniformHue);
            assertTrue(ClientSupremeUniformState.saved(p.m_20148_()).on());
            KaiOutfit red = KaiOutfit.legacy(0);
            // Rainbow parts need an operator, and bits above the five parts are refused.
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SaveKaiOutfitPacket(false, red, 1));
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SaveKaiOutfitPacket(false, red, 0x20));
            assertTrue(k.supremeUniform);
            k.rank = KaiRank.TRAINING;
            // A TRAINING Kai cannot toggle the uniform, so it stays on.
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.ToggleSupremeUniformPacket());
            assertTrue(k.supremeUniform);
            // A revoked Kai may keep the uniform only as a Corrupt Kai.
            k.rank = KaiRank.DISQUALIFIED;
            // A disqualified Kai's save is refused as well, so the uniform is unchanged.
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SaveKaiOutfitPacket(false, red, 0));
            assertTrue(k.supremeUniform);
        } finally {
            KaiService.reset(p);
        }
    }

    @Test
    void divineHealKeyHealsAndStartsCooldown() {
        ServerPlayer p = Host.join("DivineHeal", false);
        try {
            KaiProfile k = KaiService.profile(p);
            k.rank = KaiRank.CANDIDATE;
            k.creationEnergy = 500;
            p.m_21153_(5);
            // Healing with no lock target heals the user: health goes from 5 to 13 and Creation
            // Energy from 500 to 400.
            Host.HOST.key("divine_heal");
            assertEquals(13, p.m_21223_(), 0.01);
            assertEquals(400, k.creationEnergy);
            // A second press straight away hits the cooldown and costs no energy.
            Host.HOST.key("divine_heal");
            assertTrue(Host.received(p).contains("Divine Healing cannot be used again for"), Host.received(p));
            assertEquals(400, k.creationEnergy);
        } finally {
            KaiService.reset(p);
        }
    }

    @Test
    void divineHealRefusesOtherPathsDisabledAndHostileTargets() {
        ServerPlayer p = Host.join("DivineHealNo", false);
        KaiSavedData data = KaiSavedData.get(p.m_284548_());
        LivingEntity zombie = (LivingEntity) Host.HOST.spawn("minecraft:zombie");
        try {
            // With no Kai rank the key is refused on path grounds before energy is checked.
            Host.HOST.key("divine_heal");
            assertTrue(Host.received(p).contains("Your current path cannot channel Creation Energy for Divine Healing."));
            KaiProfile k = KaiService.profile(p);
            k.rank = KaiRank.TRAINING;
            k.creationEnergy = 50;
            Host.HOST.key("divine_heal");
            // 50 is under the cost of 100, so the message gives both numbers.
            assertTrue(Host.received(p).contains("Divine Healing requires 100 Creation Energy. You have 50."));
            k.creationEnergy = 500;
            // Locking onto a zombie makes it the target, and a hostile target is refused.
            LockOnEvent.lockedTarget = zombie;
            Host.HOST.key("divine_heal");
            assertTrue(Host.received(p).contains("Divine Healing only reaches yourself or a friendly target."));
            // Turning the server switch off refuses the heal; none of the four refusals spends
            // energy, so it stays at 500.
            data.setConfig("divine_heal_enabled", 0);
            Host.HOST.key("divine_heal");
            assertTrue(Host.received(p).contains("Divine Healing is disabled on this server."));
            assertEquals(500, k.creationEnergy);
        } finally {
            // Clears the global lock target, turns the switch back on and removes the zombie so
            // later tests start clean.
            LockOnEvent.lockedTarget = null;
            data.setConfig("divine_heal_enabled", 1);
            zombie.m_146870_();
            KaiService.reset(p);
        }
    }

    @Test
    void divineRadialSyncsAllowedFormsAndActivatesThem() {
        ServerPlayer p = Host.join("DivineRadial", false);
        try {
            KaiProfile k = KaiService.profile(p);
            k.rank = KaiRank.TRAINING;
            k.creationEnergy = 500;
            // Mastery mask 7 in all three trials lets the divine form in but not rose.
            k.creationMasteryMask = 7;
            k.restorationMasteryMask = 7;
            k.balanceMasteryMask = 7;
            // One tick sends the allowed radial entries to the client.
            Host.HOST.tick(1);
            assertTrue(ClientDivineRadialState.visible("kaipath_kai:divine"));
            assertFalse(ClientDivineRadialState.visible("kaipath_kai:rose"));
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.DivineRadialActionPacket("kaipath_kai:divine", false));
            assertEquals("divine", StatsProvider.of(p).getCharacter().getActiveForm());
            // Turning on the divine form costs 25 Creation Energy (500 → 475).
            assertEquals(475, k.creationEnergy);
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.DivineRadialActionPacket("kaipath_kai:nothing", false));
            assertTrue(Host.received(p).contains("Divine form unavailable."));
            // Ten ticks pass before the second action, which carries true and turns the form off,
            // leaving an empty active form.
            Host.HOST.tick(10);
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.DivineRadialActionPacket("kaipath_kai:divine", true));
            assertEquals("", StatsProvider.of(p).getCharacter().getActiveForm());
            // Losing the rank empties the wheel at the next tick.
            KaiService.reset(p);
            // After the reset, the next tick's sync takes the divine entry off the wheel.
            Host.HOST.tick(1);
            assertFalse(ClientDivineRadialState.visible("kaipath_kai:divine"));
        } finally {
            KaiService.reset(p);
        }
    }

    @Test
    void lifeLinkKillsThePartnerAndBondScreenShowsIt() {
        ServerPlayer kai = supreme("LinkKai", 11);
        ServerPlayer god = Host.join("LinkGod", false);
        try {
            // Seats the partner as Destroyer in the same universe 11 as the Kai's pool, which
            // links the pair.
            assertTrue(DestroyerPath.assign(god, 11, DestroyerHost.Rank.DESTROYER));
            // A bond of 80 is set before the screen opens, along with the seated partner.
            KaiService.profile(kai).divineBond = 80;
            Host.HOST.client.m_91152_(new DivineBondScreen(null));
            String screen = Host.screen();
            assertTrue(screen.contains("Supreme Kai: LinkKai"), screen);
            assertTrue(screen.contains("Life Link: Active"), screen);
            assertTrue(screen.contains("Shared Fate: Active"), screen);
            // The Kai's death also kills the linked Destroyer, and the Destroyer is told why.
            kai.m_6074_();
            assertFalse(god.m_6084_());
            assertTrue(Host.received(god).contains("Your life link with LinkKai caused you to die."));
        } finally {
            // Clears the seat and the profile so universe 11 is free again.
            DestroyerPath.assign(god, 0, DestroyerHost.Rank.NONE);
            KaiService.reset(kai);
        }
    }

    @Test
    void lifeLinkSettingOffSparesThePartner() {
        ServerPlayer kai = supreme("LinkKaiOff", 10);
        ServerPlayer god = Host.join("LinkGodOff", false);
        KaiSavedData data = KaiSavedData.get(kai.m_284548_());
        try {
            assertTrue(DestroyerPath.assign(god, 10, DestroyerHost.Rank.DESTROYER));
            // With the switch off the Destroyer's death leaves the Kai alive.
            data.setConfig("life_link_enabled", 0);
            god.m_6074_();
            assertFalse(god.m_6084_());
            assertTrue(kai.m_6084_());
            // With the setting on, the Destroyer's death ends the Supreme Kai's life, found by character.
            data.setConfig("life_link_enabled", 1);
            // The first Destroyer is cleared and a fresh player is seated in its place, because
            // that one is already dead.
            DestroyerPath.assign(god, 0, DestroyerHost.Rank.NONE);
            god = Host.join("LinkGodOn", false);
            assertTrue(DestroyerPath.assign(god, 10, DestroyerHost.Rank.DESTROYER));
            // With the switch on the link works the other way as well: the Destroyer's death kills
            // the Kai.
            god.m_6074_();
            assertFalse(kai.m_6084_());
            assertTrue(Host.received(kai).contains("Your life link with LinkGodOn caused you to die."));
        } finally {
            // Turns the switch back on even if an assertion failed with it off.
            data.setConfig("life_link_enabled", 1);
            DestroyerPath.assign(god, 0, DestroyerHost.Rank.NONE);
            KaiService.reset(kai);
        }
    }

    /**
     * Makes a Supreme Kai of universe_<universe> by setting rank and pool directly, with no trials
     * or office checks.
     */
    private static ServerPlayer supreme(String name, int universe) {
        ServerPlayer p = Host.join(name, false);
        KaiProfile k = KaiService.profile(p);
        k.rank = KaiRank.SUPREME_KAI;
        k.pool = "universe_" + universe;
        return p;
    }
}
