/*
 * Spawns a settlement of a restored planet's chosen species in the 128-block grid cell the player
 * stands in, and returns how many mobs were placed. It first checks the dimension, the stored
 * population, the planet region, the entity type and the creation blacklist. It then turns the
 * player's wrapped position into cell coordinates and seeds a random generator from the region
 * seed and the cell, so one cell always yields the same candidate spots. Mobs of this planet
 * already alive nearby are counted against the local cap. Up to six tries per wanted mob are made,
 * and each mob placed is tagged and given an encounter before it is added to the level.
 */
package com.alviren.kaipath;

import com.dmzultra.space.SpaceOptions;
import com.dmzultra.space.catalogue.BodyIds;
import com.dmzultra.space.cross.DeepSpaceTravel;
import com.dmzultra.space.mission.DeepSpaceEncounterService;
import com.dmzultra.space.surface.PlanetRegionData;
import com.dmzultra.space.surface.PlanetTerrainShape;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.LoggerFactory;

public final class RestorationPopulationSpawn {
    private RestorationPopulationSpawn() {
    }

    public static int spawn(ServerPlayer player, long planetId, int faction, String mob) {
        if (mob == null || mob.isEmpty()) {
            return 0;
        }
        ServerLevel overworld = player.m_284548_();
        if (!overworld.m_46472_().equals(DeepSpaceTravel.PLANET_SURFACE)) {
            return 0;
        }
        RestorationPopulationData.Population population =
                RestorationPopulationData.get(overworld.m_7654_()).population(planetId);
        if (population == null || population.mob().isEmpty()) {
            return 0;
        }
        PlanetRegionData.Region region = PlanetRegionData.get(overworld).get(planetId);
        if (region == null) {
            return 0;
        }
        ResourceLocation id = ResourceLocation.m_135820_(population.mob());
        EntityType<?> type = id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type == null || KaiSavedData.get(overworld).isCreationBlacklisted(population.mob())) {
            return 0;
        }

        CompoundTag persistent = player.getPersistentData();
        int tier = Math.max(1, persistent.m_128451_("dmzultra_DeepSpacePlanetTier"));
        int width = region.width();
        // The offset from the region origin is wrapped by the region width, shifted by half the
        // width, then divided into 128-block cells. For example, with width 1024 and a wrapped
        // offset of 300: (300 + 512) / 128 = 6.34, which floors to cell 6.
        int cellX = (int) Math.floor((PlanetTerrainShape.wrap(player.m_20185_() - region.x(), width) + width / 2.0) / 128.0);
        int cellZ = (int) Math.floor((PlanetTerrainShape.wrap(player.m_20189_() - region.z(), width) + width / 2.0) / 128.0);
        // The two large multipliers keep neighbouring cells from mixing to nearby seeds, so each
        // cell gets its own repeatable spawn pattern.
        long mix = BodyIds.mix64(region.seed() ^ ((long) cellX * 341873128712L) ^ ((long) cellZ * 132897987541L));
        // Written into each mob's settlement tag, for example "42_6_3", so every member of one
        // cell's settlement shares an identifier.
        String key = planetId + "_" + cellX + "_" + cellZ;

        // Count mobs of this planet already alive nearby; the local cap bounds how many more may settle.
        AABB near = player.m_20191_().m_82377_(80, 240, 80);
        int palAlive = 0;
        for (Entity e : overworld.m_45933_((Entity) null, near)) {
            if (e instanceof Mob && e.getPersistentData().m_128454_("dmzultra_PlanetId") == planetId) {
                palAlive++;
            }
        }
        int cap = SpaceOptions.LOCAL_ALIEN_CAP.get();
        int size = SpaceOptions.SETTLEMENT_SIZE.get();
        if (palAlive >= cap) {
            return 0;
        }
        // Bounded by both the settlement size and the remaining room under the cap. For example,
        // with cap 12, 9 alive and size 8, the target is 3, and at most 18 spots are tried.
        int target = Math.min(size, cap - palAlive);

        int placed = 0;
        Random random = new Random(mix);
        for (int i = 0; i < target * 6 && placed < target; i++) {
            // The cell's west edge plus 16 plus a value from 0 to 95, so candidates fall in blocks
            // 16 to 111 of the cell, leaving a 16-block margin on each side.
            int wrappedX = region.x() - width / 2 + cellX * 128 + 16 + random.nextInt(96);
            int wrappedZ = region.z() - width / 2 + cellZ * 128 + 16 + random.nextInt(96);
            LevelChunk chunk = overworld.m_6325_(wrappedX >> 4, wrappedZ >> 4);
            // Chunks the planet generator has not marked as built are skipped, so no mob lands on
            // terrain that is not finished.
            if (!PlanetRegionData.get(overworld).built(chunk.m_7697_().m_45588_())) {
                continue;
            }
            // One above the topmost motion-blocking, non-leaf block, so the mob stands on the
            // surface rather than inside it.
            int surface = chunk.m_5885_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, wrappedX & 15, wrappedZ & 15) + 1;
            // Only surfaces at y 50 or above are settled.
            if (surface < 50) {
                continue;
            }
            BlockPos pos = new BlockPos(wrappedX, surface, wrappedZ);
            BlockPos below = pos.m_7495_();
            // The block below must pass the state check, and its fluid state must be empty.
            if (!overworld.m_8055_(below).m_60804_(overworld, below) || !overworld.m_6425_(below).m_76178_()) {
                continue;
            }
            Mob mobEntity = null;
            try {
                var created = type.m_20615_(overworld);
                if (created instanceof Mob createdMob) {
                    mobEntity = createdMob;
                }
            } catch (RuntimeException ignored) {
                // Every try uses the same entity type, so a creation failure would repeat. The run
                // ends and returns the count so far.
                return placed;
            }
            if (mobEntity == null) {
                return placed;
            }
            mobEntity.m_7678_(wrappedX + 0.5, surface, wrappedZ + 0.5, random.nextFloat() * 360.0f, 0.0f);
            // A mob that fails the collision check is discarded without being added, and the loop
            // moves on to the next spot.
            if (!overworld.m_45756_(mobEntity, mobEntity.m_20191_())) {
                mobEntity.m_146870_();
                continue;
            }
            CompoundTag tag = new CompoundTag();
            tag.m_128356_("dmzultra_PlanetId", planetId);
            tag.m_128359_("dmzultra_PlanetRole", "inhabitant");
            tag.m_128405_("dmzultra_DeepSpacePlanetTier", tier);
            tag.m_128359_("dmzultra_AlienSettlement", key);
            // The base tags pass through populationTags before being merged, so the population can
            // add to or replace them.
            mobEntity.getPersistentData().m_128391_(RestorationPopulationService.populationTags(tag, population));
            double battlePower = DeepSpaceEncounterService.randomBattlePower(tier, random, 0.22);
            // The role is read back from the merged tag rather than using the "inhabitant"
            // literal, so any change made by populationTags is honoured.
            DeepSpaceEncounterService.configureEncounterAtPower(mobEntity, planetId, population.faction(),
                    mobEntity.getPersistentData().m_128461_("dmzultra_PlanetRole"), tier, battlePower,
                    type.m_20676_().getString());
            if (mobEntity.getPersistentData().m_128441_("dmzultra_AlienSettlement")) {
                // Ties the mob to its spawn position with a radius of 40, so the settlement stays
                // together.
                mobEntity.m_21446_(pos, 40);
                mobEntity.m_21530_();
            }
            overworld.m_7967_(mobEntity);
            placed++;
        }
        if (placed > 0) {
            LoggerFactory.getLogger(RestorationPopulationSpawn.class)
                    .info("Established {} of {} on planet {}", placed, target, planetId);
        }
        return placed;
    }
}
