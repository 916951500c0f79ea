/*
 * Drives a running server through the Kai planet rules and checks what players and the world show
 * afterwards. Destroying a planet strips a Kai's rank, cancels a pending Creation and bans the
 * player, and the ban holds until a successful prestige. A mentor NPC on the Beerus planet is kept
 * single and follows its configured offset. A meditating Supreme Kai advances a meditating
 * student's Potential Unlock. A restored planet's chosen population replaces natives, rewrites
 * mission packets and settles when a player lands. Most tests join a uniquely named player, and
 * settings changed mid-test are put back in finally blocks.
 */
package com.alviren.kaipath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dmzlivingworld.compat.MeditationCompat;
import com.dmzultra.slots.api.Slots;
import com.dmzultra.space.SpaceOptions;
import com.dmzultra.space.catalogue.SpaceSavedData;
import com.dmzultra.space.client.mission.PlanetMissionClient;
import com.dmzultra.space.cross.DeepSpaceTravel;
import com.dmzultra.space.mission.PlanetMissionPacket;
import com.dmzultra.space.surface.PlanetRegionData;
import com.dragonminez.common.stats.StatsProvider;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** Planet destruction ban, mentor NPC upkeep, meditation teaching, restoration population. */
class PlanetSystemsTest {
    /**
     * Search box for mentor lookups: x and z from -100 to 200, y from -100 to 300, which covers
     * the homes the mentor test expects at (30, 40, 28) and (35, 40, 28).
     */
    private static final AABB AREA = new AABB(-100, -100, -100, 200, 300, 200);

    /**
     * Turns a dimension id string such as dmzultra:beerus_planet into a level key and asks the
     * server for that loaded level.
     */
    private static ServerLevel level(String id) {
        return Host.HOST.server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id)));
    }

    private static void stone(ServerLevel level, int x, int y, int z) {
        level.m_7731_(new BlockPos(x, y, z), Blocks.STONE.m_49966_(), 3);
    }

    /**
     * Counts entities of the registered type for the given id that still report alive, so removed
     * mobs drop out of before-and-after comparisons.
     */
    private static long count(ServerLevel level, String type) {
        EntityType<?> t = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(type));
        return level.getAllEntities().stream().filter(e -> e.m_6095_() == t && e.m_6084_()).count();
    }

    @Test
    void planetDestructionRevokesTheOfficeCancelsThePendingCreationAndBansThePlayer() {
        // Slot 1 is selected for the run and slot 0 reselected in finally, so the destruction is
        // recorded while the alternate slot is active.
        ServerPlayer p = Host.join("PlanetSysDestroyer", false);
        Slots.select(p, 1, "PlanetSysDestroyerAlt");
        List<KaiPlanetDestructionEvent> posted = new ArrayList<>();
        // Keeps only this player's destruction events; exactly one is expected later, carrying the
        // rank held before revocation.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, KaiPlanetDestructionEvent.class,
                e -> { if (e.getPlayer() == p) posted.add(e); });
        try {
            KaiProfile k = KaiService.profile(p);
            k.rank = KaiRank.SUPREME_KAI;
            // Creation can fail its roll, so energy is topped up to 1000 before each of at most 20
            // attempts, stopping once the gather message shows a creation is pending.
            for (int i = 0; i < 20 && !Host.received(p).contains("You gather divine energy"); i++) {
                k.creationEnergy = 1_000;
                CreationService.attempt(p);
            }
            assertTrue(Host.received(p).contains("You gather divine energy to create"));
            // Pig count taken while the creation is still pending, to compare after 60 ticks.
            long pigs = count(p.m_284548_(), "minecraft:pig");

            // Third argument 0 is a planet; the moon case below passes 1 and expects neither a
            // rank change nor a ban.
            KaiPlanetEligibility.recordDestruction(p, 4_242L, 0);
            assertEquals(KaiRank.DISQUALIFIED, k.rank);
            assertTrue(Host.received(p).contains("Planet destruction has revoked your Kai position."));
            assertTrue(KaiPlanetBanData.get(p.m_284548_()).banned(p.m_20148_()));
            assertEquals(1, posted.size());
            assertEquals(KaiRank.SUPREME_KAI, posted.get(0).getPreviousRank());
            // Sixty ticks exceeds the 50 after which a pending pig appears in TechniquesTest, so
            // an uncancelled creation would have shown up by now.
            Host.HOST.tick(60);
            assertEquals(pigs, count(p.m_284548_(), "minecraft:pig"));
            assertFalse(Host.received(p).contains("Creation succeeded"));

            // A moon is not a planet.
            ServerPlayer mooner = Host.join("PlanetSysMooner", false);
            KaiService.profile(mooner).rank = KaiRank.CANDIDATE;
            KaiPlanetEligibility.recordDestruction(mooner, 4_243L, 1);
            assertEquals(KaiRank.CANDIDATE, KaiService.profile(mooner).rank);
            assertFalse(KaiPlanetBanData.get(mooner.m_284548_()).banned(mooner.m_20148_()));
        } finally {
            Slots.select(p, 0, null);
        }
    }

    @Test
    void banIsCheckedAtLoginAndEverySecondUntilASuccessfulPrestige() {
        ServerPlayer p = Host.join("PlanetSysBanned", false);
        // The ban goes straight into saved data for this player's id, and the login event is fired
        // by hand to reach the login check.
        KaiPlanetBanData.get(p.m_284548_()).record(p.m_20148_(), 99L);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        assertTrue(Host.received(p).contains(KaiPlanetEligibility.BAN_REASON));

        // Setting the rank back by hand exposes the periodic check: within 20 ticks, one second of
        // game time, the rank is pushed back to DISQUALIFIED.
        KaiService.profile(p).rank = KaiRank.CANDIDATE;
        Host.HOST.tick(20);
        assertEquals(KaiRank.DISQUALIFIED, KaiService.profile(p).rank);

        // After a successful prestige clears the ban, the same 20-tick wait leaves a manually set
        // CANDIDATE rank alone.
        KaiPlanetEligibility.prestigeSucceeded(p);
        assertFalse(KaiPlanetBanData.get(p.m_284548_()).banned(p.m_20148_()));
        KaiService.profile(p).rank = KaiRank.CANDIDATE;
        Host.HOST.tick(20);
        assertEquals(KaiRank.CANDIDATE, KaiService.profile(p).rank);
    }

    @Test
    void mentorOnBeerusPlanetIsSpawnedDeduplicatedAndRelocated() {
        ServerLevel beerus = level("dmzultra:beerus_planet");
        ServerPlayer p = Host.join("PlanetSysMentorVisitor", false);
        // The visitor goes to the Beerus planet, and the two stones at x 30 and x 35, z 28, give
        // the mentor footing before and after the offset change.
        p.m_8999_(beerus, 30.5, 40, 60.5, 0F, 0F);
        stone(beerus, 30, 39, 28);
        stone(beerus, 35, 39, 28);
        UltraCompatConfig config = UltraCompatConfig.get(beerus);
        try {
            // After 100 ticks exactly one mentor stands there, for universe 7, with its home one
            // block above the stone at (30, 39, 28).
            Host.HOST.tick(100);
            List<KaiMentorEntity> mentors = beerus.m_6443_(KaiMentorEntity.class, AREA, e -> e.m_6084_());
            assertEquals(1, mentors.size());
            assertEquals(7, mentors.get(0).universe());
            assertEquals(new BlockPos(30, 40, 28), KaiNpcSavedData.get(beerus).mentor(7).home());

            // A second universe-7 mentor is spawned by hand at (33.5, 40, 28.5), and offset_x for
            // universe 7 is set to 5 before the next ticks.
            KaiMentorEntity duplicate = (KaiMentorEntity) KaiMentorRegistry.MENTOR.get().m_20615_(beerus);
            duplicate.setUniverse(7);
            duplicate.m_7678_(33.5, 40, 28.5, 0F, 0F);
            beerus.m_7967_(duplicate);
            config.set("offset_x", 7, 5);
            // The next 100 ticks must remove the duplicate and move the original. Home x becomes
            // 30 + 5 = 35, over the stone at (35, 39, 28), and the entity from the first list
            // stands there.
            Host.HOST.tick(100);
            assertFalse(duplicate.m_6084_());
            assertEquals(1, beerus.m_6443_(KaiMentorEntity.class, AREA, e -> e.m_6084_()).size());
            assertEquals(new BlockPos(35, 40, 28), KaiNpcSavedData.get(beerus).mentor(7).home());
            assertEquals(new BlockPos(35, 40, 28), mentors.get(0).m_20183_());
        } finally {
            // Offset 0 and the player's position are restored so later tests do not start on the
            // Beerus planet.
            config.set("offset_x", 7, 0);
            p.m_8999_(Host.HOST.server.m_129783_(), 0.5, 64, 0.5, 0F, 0F);
        }
    }

    @Test
    void meditatingSupremeKaiTeachesPotentialUnlockToAMeditatingStudent() {
        ServerPlayer teacher = Host.join("PlanetSysTeacher", false);
        ServerPlayer student = Host.join("PlanetSysStudent", false);
        MeditationTrainingData data = MeditationTrainingData.get(Host.HOST.server.m_129783_());
        MeditationTrainingData.Settings settings = data.settings();
        try {
            KaiService.profile(teacher).rank = KaiRank.SUPREME_KAI;
            // The teacher needs Supreme Kai rank and Potential Unlock level 3. potential_minutes
            // is cut to 1 and the tick threshold is read back from the updated settings.
            StatsProvider.of(teacher).getSkills().setSkillLevel(MeditationTrainingService.POTENTIAL, 3);
            data.settings(settings.with("potential_minutes", 1));
            long threshold = data.settings().potentialTicks();
            // Pre-fills the student's level-0 progress one unit at a time until it is within 20 of
            // the threshold. The 20 ticks of joint meditation that follow then carry it over and
            // grant level 1.
            MeditationTrainingData.Progress progress = data.progress(student.m_20148_(), MeditationTrainingService.POTENTIAL, 0);
            while (progress.work() < threshold - 20) progress.advance(1, threshold);
            MeditationCompat.setMeditating(teacher, true);
            MeditationCompat.setMeditating(student, true);
            Host.HOST.tick(20);
            assertEquals(1, StatsProvider.of(student).getSkills().getSkillLevel(MeditationTrainingService.POTENTIAL));
            assertTrue(Host.received(student).contains("Potential Unlock upgraded to level 1."));

            // Once the teacher stops meditating, 20 more ticks leave the student's work toward the
            // next level at 0.
            MeditationCompat.setMeditating(teacher, false);
            Host.HOST.tick(20);
            assertEquals(0, data.work(student.m_20148_(), MeditationTrainingService.POTENTIAL, 1));
        } finally {
            MeditationCompat.setMeditating(teacher, false);
            MeditationCompat.setMeditating(student, false);
            data.settings(settings);
        }
    }

    @Test
    void missionPacketOfARestoredPlanetShowsItsPopulationUntilTheEncounterCloses() {
        ServerPlayer p = Host.join("PlanetSysMission", false);
        long planet = 5_101L;
        RestorationPopulationData populations = RestorationPopulationData.get(Host.HOST.server);
        populations.set(planet, "minecraft:zombie", true);
        PlanetMissionPacket sent = new PlanetMissionPacket(planet, 3, 0, 4, 10, 1, "Natives", true, false, false, true, false);
        // The packet for a restored planet is rewritten before it reaches the client. Its second
        // and third numbers go from 3 and 0 to 0 and 2, and the Natives label becomes the zombie
        // type's display name.
        RestorationPopulationService.sendMission(p, sent);
        String zombie = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("minecraft:zombie")).m_20676_().getString();
        assertEquals(new PlanetMissionPacket(planet, 0, 2, 4, 10, 1, zombie, true, false, false, true, false),
                PlanetMissionClient.current());

        // After a faction conquers the planet, the same packet passes through unchanged and the
        // population data reports the planet as released.
        SpaceSavedData.get(p.m_284548_()).conquer(planet, "Frieza Force");
        RestorationPopulationService.sendMission(p, sent);
        assertEquals(sent, PlanetMissionClient.current());
        assertTrue(populations.released(planet));
    }

    @Test
    void nativesOfARestoredPlanetTurnIntoItsChosenPopulation() {
        ServerLevel surface = Host.HOST.server.m_129880_(DeepSpaceTravel.PLANET_SURFACE);
        long planet = 5_102L;
        RestorationPopulationData.get(Host.HOST.server).set(planet, "minecraft:zombie", true);
        // Builds a pig at x -5000.5 that looks like a peaceful native of planet 5102. The planet
        // id, inhabitant role and peaceful flag are written into its persistent data, and the pig
        // is never added to the level.
        Entity pig = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("minecraft:pig")).m_20615_(surface);
        pig.m_7678_(-5_000.5, 70, 0.5, 0F, 0F);
        CompoundTag tag = pig.getPersistentData();
        tag.m_128356_("dmzultra_PlanetId", planet);
        tag.m_128359_("dmzultra_PlanetRole", "inhabitant");
        tag.m_128379_("dmzultra_PeacefulAlien", true);

        // The ServerLevel.addFreshEntity mixin hands every new entity to addPopulation first.
        assertEquals(Boolean.TRUE, RestorationPopulationService.addPopulation(surface, pig));
        // TRUE means the native was replaced: the pig is removed, and one living zombie carries
        // the planet id with the minion role, faction 2 and no peaceful flag.
        assertTrue(pig.isRemoved());
        assertEquals(1, RestorationPopulationService.chosenCount(surface, planet));
        Entity zombie = surface.getAllEntities().stream()
                .filter(e -> e.getPersistentData().m_128454_("dmzultra_PlanetId") == planet && e.m_6084_()).findFirst().orElseThrow();
        assertEquals("minion", zombie.getPersistentData().m_128461_("dmzultra_PlanetRole"));
        assertEquals(2, zombie.getPersistentData().m_128451_("dmzultra_PlanetFaction"));
        assertFalse(zombie.getPersistentData().m_128441_("dmzultra_PeacefulAlien"));
        // A converted mob is never converted again.
        assertNull(RestorationPopulationService.addPopulation(surface, zombie));
    }

    @Test
    void playerOnARestoredPlanetRespawnsItsPopulationOncePerCooldown() {
        ServerLevel surface = Host.HOST.server.m_129880_(DeepSpaceTravel.PLANET_SURFACE);
        long planet = 5_103L;
        RestorationPopulationData.get(Host.HOST.server).set(planet, "minecraft:cow", false);
        // Allocates a region of size 1024 for planet 5103 and lays a 96 by 96 stone floor at y 60,
        // offsets 16 to 111 on both axes, where the population can settle.
        PlanetRegionData.Region region = PlanetRegionData.get(surface).allocate(planet, 77L, 1_024, false, 0);
        for (int x = 16; x < 112; x++)
            for (int z = 16; z < 112; z++) stone(surface, region.x() + x, 60, region.z() + z);
        ServerPlayer p = Host.join("PlanetSysResident", false);
        try {
            assertTrue(DeepSpaceTravel.land(p, planet));
            // One tick after landing, SETTLEMENT_SIZE cows have settled; a second tick adds none,
            // because the respawn waits out its cooldown.
            Host.HOST.tick(1);
            int settled = RestorationPopulationService.chosenCount(surface, planet);
            assertEquals((int) SpaceOptions.SETTLEMENT_SIZE.get(), settled);
            Host.HOST.tick(1);
            assertEquals(settled, RestorationPopulationService.chosenCount(surface, planet));
        } finally {
            p.m_8999_(Host.HOST.server.m_129783_(), 0.5, 64, 0.5, 0F, 0F);
        }
    }
}
