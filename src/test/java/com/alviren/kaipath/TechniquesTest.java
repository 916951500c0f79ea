/*
 * Plays the Kai techniques through host casts, screen clicks and network packets. Creation
 * manifests a chosen mob, Restoration handles uninhabited and inhabited worlds, and Balance forms
 * or restores celestial bodies under a cooldown. Also covered are the Kai Kai menu and Creation
 * blacklist sync to clients. The kai helper builds a ranked player with energy and granted
 * techniques, landOnMoon allocates and lands on a moon region, and count tallies living entities
 * by id. Most tests reset the player's Kai state in finally, and tests touching shared saved data
 * undo that too.
 */
package com.alviren.kaipath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dmzultra.space.catalogue.SpaceSavedData;
import com.dmzultra.space.cross.DeepSpaceTravel;
import com.dmzultra.space.surface.PlanetRegionData;
import com.dragonminez.common.stats.StatsProvider;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** Creation, Restoration, Balance, Kai Kai and the Creation blacklist sync. */
class TechniquesTest {
    /**
     * Id under which SpaceSavedData tracks the world the Balance choice screen offers as Restore
     * Earth.
     */
    private static final long EARTH = 4990360384047042373L;

    @Test
    void creationManifestsChosenLifeformAndCountsTrial() {
        ServerPlayer p = kai("TechCreation", KaiRank.CANDIDATE, 500);
        try {
            Host.command(p, "/kai status");
            // Creation is chosen through the UI: the status screen button opens the selection
            // screen, the id is typed in and the matching row clicked.
            Host.HOST.click("Select Creation Lifeform");
            assertTrue(Host.screen().startsWith("Screen CreationSelectScreen"), Host.screen());
            Host.HOST.type(1, "minecraft:pig");
            // The stand-in has no language files: the row shows the pig's translation key.
            Host.HOST.click("entity.minecraft.pig");
            KaiProfile k = KaiService.profile(p);
            assertEquals("minecraft:pig", k.selectedCreation);
            long pigs = count(p, "minecraft:pig");
            int tp = StatsProvider.of(p).getResources().getTrainingPoints();
            // The roll may fail (72% for a Candidate); each failure costs energy but leaves nothing pending.
            for (int i = 0; i < 20 && !Host.received(p).contains("You gather divine energy to create"); i++)
                Host.HOST.cast(DMZTechniqueBridge.CREATION_ID);
            long energy = k.creationEnergy;
            // Casting again while a creation is pending is refused.
            Host.HOST.cast(DMZTechniqueBridge.CREATION_ID);
            assertTrue(Host.received(p).contains("Your current Creation is still taking form."));
            // After 50 ticks the pig has appeared and trial step 1 of 25 is counted. Energy has
            // dropped below the starting 500 and training points have risen.
            Host.HOST.tick(50);
            assertEquals(pigs + 1, count(p, "minecraft:pig"));
            assertEquals(1, k.creationTrial);
            assertTrue(k.creationEnergy < 500);
            assertTrue(StatsProvider.of(p).getResources().getTrainingPoints() > tp);
            assertTrue(Host.received(p).contains(". Trial progress 1/25."), Host.received(p));
        } finally {
            KaiService.reset(p);
        }
    }

    @Test
    void creationRefusesWithoutAuthorityBlacklistedOrUnaffordable() {
        ServerPlayer p = Host.join("TechCreationNo", false);
        KaiSavedData data = KaiSavedData.get(p.m_284548_());
        try {
            DMZTechniqueBridge.grantCreation(p);
            Host.HOST.cast(DMZTechniqueBridge.CREATION_ID);
            assertTrue(Host.received(p).contains("Your current path has no Creation authority."));
            KaiService.profile(p).rank = KaiRank.CANDIDATE;
            KaiService.profile(p).creationEnergy = 2;
            // Neither an unknown entity id nor dragonminez:master_old_kai is accepted, so the
            // selection stays at minecraft:pig.
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SelectCreationPacket("minecraft:no_such_mob"));
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SelectCreationPacket("dragonminez:master_old_kai"));
            assertEquals("minecraft:pig", KaiService.profile(p).selectedCreation);
            Host.HOST.cast(DMZTechniqueBridge.CREATION_ID);
            // With 2 energy, the pig's cost of 8 is unaffordable. After the blacklist is set, the
            // refusal switches to the blacklist message, and energy stays at 2 through both
            // refusals.
            assertTrue(Host.received(p).contains("You need 8 Creation Energy for this lifeform."), Host.received(p));
            data.blacklistCreation("minecraft:pig");
            Host.HOST.cast(DMZTechniqueBridge.CREATION_ID);
            assertTrue(Host.received(p).contains("That lifeform has been blacklisted from Creation by a server operator."));
            assertEquals(2, KaiService.profile(p).creationEnergy);
        } finally {
            data.unblacklistCreation("minecraft:pig");
            KaiService.reset(p);
        }
    }

    @Test
    void restorationRestoresAnUninhabitedPlanet() {
        ServerPlayer p = kai("TechRestore", KaiRank.CANDIDATE, 500);
        try {
            // landOnMoon allocates with true as the fourth argument; the inhabited world below
            // uses false and is refused.
            long planet = landOnMoon(p, 9_100_001L);
            Host.HOST.cast(DMZTechniqueBridge.RESTORATION_ID);
            assertTrue(Host.received(p).contains("You release Creation Energy into the world..."), Host.received(p));
            // After 120 ticks the trial counter reaches 1, and both the server data and the client
            // state report the planet restored.
            Host.HOST.tick(120);
            KaiProfile k = KaiService.profile(p);
            assertEquals(1, k.restorationTrial);
            assertTrue(KaiSavedData.get(p.m_284548_()).restoredPlanets().contains(planet));
            assertTrue(RestorationClientState.isRestored(planet));
            long energy = k.creationEnergy;
            // A moon has no native life, and none of a chosen species lives there: the rite may run again.
            Host.HOST.cast(DMZTechniqueBridge.RESTORATION_ID);
            assertTrue(Host.received(p).contains("the Restoration rite may reinforce it."), Host.received(p));
            assertTrue(k.creationEnergy < energy);
            Host.HOST.tick(120);
            // A world with native life is refused, and costs nothing.
            long inhabited = 9_100_003L;
            // Planet 9100003 gets a 512-size region. Energy is sampled just before the cast to
            // prove the refusal costs nothing.
            PlanetRegionData.get(p.f_8924_.m_129880_(DeepSpaceTravel.PLANET_SURFACE)).allocate(inhabited, 77L, 512, false, 0);
            assertTrue(DeepSpaceTravel.land(p, inhabited));
            energy = k.creationEnergy;
            Host.HOST.cast(DMZTechniqueBridge.RESTORATION_ID);
            assertTrue(Host.received(p).contains("This planet is already naturally inhabited."), Host.received(p));
            assertEquals(energy, k.creationEnergy);
        } finally {
            KaiService.reset(p);
        }
    }

    @Test
    void supremeRestorationChoosesFactionOrMob() {
        ServerPlayer p = kai("TechRestoreSup", KaiRank.SUPREME_KAI, 5000);
        try {
            // A Supreme Kai gets a choice screen instead of an immediate rite, and picking option
            // 2 off-planet is refused.
            Host.HOST.cast(DMZTechniqueBridge.RESTORATION_ID);
            assertTrue(Host.screen().startsWith("Screen RestorationChoiceScreen"), Host.screen());
            Host.HOST.click(RestorationService.restorationLabel(2));
            assertTrue(Host.received(p).contains("Restoration can only be used while standing on a planet."), Host.received(p) + Host.screen());
            long planet = landOnMoon(p, 9_100_002L);
            // The mob choice is checked against available mobs and the Creation blacklist. Zombie
            // passes, and after 120 ticks the planet's faction is 2, the hostile-forces message is
            // sent and one Restoration duty is counted.
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SelectRestorationMobPacket("dragonminez:master_old_kai"));
            assertTrue(Host.received(p).contains("Choose an available mob permitted by the Creation blacklist."));
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SelectRestorationMobPacket("minecraft:zombie"));
            Host.HOST.tick(120);
            assertEquals(2, RestorationService.restoredFaction(planet));
            assertTrue(Host.received(p).contains("hostile forces have emerged"), Host.received(p));
            assertEquals(1, KaiService.profile(p).dutyRestoration);
        } finally {
            KaiService.reset(p);
        }
    }

    @Test
    void balanceFormsAWorldInDeepSpaceThenCoolsDown() {
        ServerPlayer p = kai("TechBalance", KaiRank.CANDIDATE, 500);
        try {
            Host.HOST.cast(DMZTechniqueBridge.BALANCE_ID);
            // Outside deep space Balance is refused; at (300000, 100, 300000) in the space level a
            // Candidate forms a T2 Moon.
            assertTrue(Host.received(p).contains("Balance can only form a new world while you are in deep space."));
            ServerLevel space = p.f_8924_.m_129880_(DeepSpaceTravel.SPACE);
            p.m_8999_(space, 300_000, 100, 300_000, 0, 0);
            Host.HOST.cast(DMZTechniqueBridge.BALANCE_ID);
            assertTrue(Host.received(p).contains("Balance gathers divine energy to form a T2 Moon."), Host.received(p));
            // Ticks one at a time, up to 400, and stops as soon as the success message arrives.
            for (int i = 0; i < 400 && !Host.received(p).contains("Balance succeeded."); i++) Host.HOST.tick(1);
            assertTrue(Host.received(p).contains("Balance succeeded. Your T2 Moon has formed"), Host.received(p));
            KaiProfile k = KaiService.profile(p);
            assertEquals(1, k.balanceTrial);
            assertFalse(KaiSavedData.get(p.m_284548_()).balancePlanets().isEmpty());
            // A second cast right after success hits the cooldown.
            Host.HOST.cast(DMZTechniqueBridge.BALANCE_ID);
            assertTrue(Host.received(p).contains("Balance cannot be used again for"), Host.received(p));
        } finally {
            KaiService.reset(p);
        }
    }

    @Test
    void balanceChoiceScreenRestoresEarth() {
        ServerPlayer p = kai("TechBalanceEarth", KaiRank.TRAINING, 5000);
        SpaceSavedData space = SpaceSavedData.get(p.f_8924_.m_129783_());
        try {
            // With Earth destroyed, a Training Kai's cast opens the choice screen. Restoring
            // through the two clicks leaves energy at 5000 minus restorationCost for Earth and
            // starts a cooldown.
            space.markPlanetDestroyed(EARTH);
            Host.HOST.cast(DMZTechniqueBridge.BALANCE_ID);
            assertTrue(Host.screen().startsWith("Screen BalanceChoiceScreen"), Host.screen());
            Host.HOST.click("Restore a destroyed celestial body");
            Host.HOST.click("Restore Earth");
            assertFalse(space.isPlanetDestroyed(EARTH));
            assertEquals(5000 - BalanceService.restorationCost(p, EARTH), KaiService.profile(p).creationEnergy);
            assertTrue(BalanceService.cooldownRemainingMillis(p) > 0);
            Host.HOST.cast(DMZTechniqueBridge.BALANCE_ID);
            assertTrue(Host.received(p).contains("Balance cannot be used again for"), Host.received(p));
        } finally {
            // Earth is restored here too, so a failed run does not leave it destroyed for other
            // tests.
            space.restorePlanet(EARTH);
            KaiService.reset(p);
        }
    }

    @Test
    void balanceDesignsAreValidated() {
        ServerPlayer p = kai("TechBalanceDesign", KaiRank.SUPREME_KAI, 5000);
        try {
            p.m_8999_(p.f_8924_.m_129880_(DeepSpaceTravel.SPACE), -300_000, 100, 300_000, 0, 0);
            // Design (0, 9, 0) is rejected as invalid, and (4, 2, 1) as unable to support
            // inhabitants.
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SelectBalanceDesignPacket(0, 9, 0));
            assertTrue(Host.received(p).contains("That planetary design is invalid."));
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SelectBalanceDesignPacket(4, 2, 1));
            assertTrue(Host.received(p).contains("That celestial body cannot support inhabitants."));
            KaiService.profile(p).rank = KaiRank.TRAINING;
            // A Kai in Training may only send one of the training presets; anything else is ignored.
            int before = p.received.size();
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SelectBalanceDesignPacket(3, 8, 0));
            assertEquals(before, p.received.size());
            assertEquals(5000, KaiService.profile(p).creationEnergy);
            // The design screen's life choice cycles through both factions.
            KaiService.profile(p).rank = KaiRank.SUPREME_KAI;
            Host.HOST.cast(DMZTechniqueBridge.BALANCE_ID);
            // Two clicks on the Life button before Create give the new world faction 2, which is
            // then looked up among the stored Balance planets.
            Host.HOST.click("Life:");
            Host.HOST.click("Life:");
            Host.HOST.click("Create");
            for (int i = 0; i < 400 && !Host.received(p).contains("Balance succeeded."); i++) Host.HOST.tick(1);
            KaiSavedData d = KaiSavedData.get(p.m_284548_());
            assertTrue(d.balancePlanets().stream().anyMatch(b -> Integer.valueOf(2).equals(d.restoredFaction(b.id()))), Host.received(p));
        } finally {
            KaiService.reset(p);
        }
    }

    @Test
    void kaiKaiTechniqueOpensTheKaiKaiMenu() {
        ServerPlayer p = kai("TechKaiKai", KaiRank.SUPREME_KAI, 100);
        try {
            DMZTechniqueBridge.grantKaiKai(p);
            // Granted here because the kai helper grants only Creation, Restoration and Balance.
            Host.HOST.cast(DMZTechniqueBridge.KAI_KAI_ID);
            assertTrue(Host.screen().startsWith("Screen KaiKaiScreen"), Host.screen());
        } finally {
            KaiService.reset(p);
        }
    }

    @Test
    void creationBlacklistChangesReachTheClient() {
        ServerPlayer op = Host.join("TechBlacklistOp", true);
        ServerPlayer plain = Host.join("TechBlacklistPlain", false);
        KaiSavedData data = KaiSavedData.get(op.m_284548_());
        try {
            // The add command updates both the server data and the client copy.
            Host.command(op, "/kai admin blacklist add sheep");
            assertTrue(data.isCreationBlacklisted("minecraft:sheep"));
            assertTrue(CreationBlacklistClientState.contains("minecraft:sheep"));
            // A client that joins later gets the list at login.
            CreationBlacklistClientState.replace(java.util.List.of());
            Host.join("TechBlacklistLater", false);
            assertTrue(CreationBlacklistClientState.contains("minecraft:sheep"));
            // Removal packets are honoured only from an operator. The plain player's request
            // leaves sheep blacklisted, while the operator's clears both sides.
            Host.HOST.switchTo(plain);
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SetCreationBlacklistPacket("minecraft:sheep", false));
            assertTrue(data.isCreationBlacklisted("minecraft:sheep"));
            Host.HOST.switchTo(op);
            KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.SetCreationBlacklistPacket("minecraft:sheep", false));
            assertFalse(data.isCreationBlacklisted("minecraft:sheep"));
            assertFalse(CreationBlacklistClientState.contains("minecraft:sheep"));
        } finally {
            data.unblacklistCreation("minecraft:sheep");
        }
    }

    /** A player of the given rank in their own universe pool, with the Kai techniques granted as at login. */
    static ServerPlayer kai(String name, KaiRank rank, long energy) {
        ServerPlayer p = Host.join(name, false);
        KaiProfile k = KaiService.profile(p);
        k.rank = rank;
        // Pool is universe_9, universe_10 or universe_11 from the name's hash. floorMod keeps the
        // remainder in 0 to 2 even for a negative hash code, where % could give -2.
        k.pool = "universe_" + (9 + Math.floorMod(name.hashCode(), 3));
        k.creationEnergy = energy;
        DMZTechniqueBridge.grantCreation(p);
        DMZTechniqueBridge.grantRestoration(p);
        DMZTechniqueBridge.grantBalance(p);
        return p;
    }

    private static long landOnMoon(ServerPlayer p, long planet) {
        // Allocates a 512-size region with true as the fourth argument and lands the player there,
        // failing the test if landing is refused.
        ServerLevel surface = p.f_8924_.m_129880_(DeepSpaceTravel.PLANET_SURFACE);
        PlanetRegionData.get(surface).allocate(planet, 77L, 512, true, 0);
        assertTrue(DeepSpaceTravel.land(p, planet));
        return planet;
    }

    /**
     * Counts living entities of the given type in the player's current level.
     */
    private static long count(ServerPlayer p, String id) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id));
        return p.m_284548_().getAllEntities().stream().filter(e -> e.m_6095_() == type && e.m_6084_()).count();
    }
}
