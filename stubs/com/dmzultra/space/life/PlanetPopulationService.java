// Stand-in for DMZ Ultra: PlanetPopulationService, whether a body has life and native settlement.
package com.dmzultra.space.life;

import com.dmzultra.space.SpaceOptions;
import com.dmzultra.space.cross.DeepSpaceTravel;
import com.dmzultra.space.mission.DeepSpaceEncounterService;
import com.dmzultra.space.surface.PlanetRegionData;

import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.registries.ForgeRegistries;

public final class PlanetPopulationService {
    private PlanetPopulationService() {}

    /** Whether a body has native life: moons never do, other bodies when they have a native faction. */
    public static boolean inhabited(long planetId, long seed, boolean moon, int faction) {
        return !moon && faction != 0;
    }

    /**
     * Settles the planet the player stands on: places SETTLEMENT_SIZE natives of the body's faction (alien
     * settlers when it has none) in a ring around the player, inside the region, each stamped as an encounter
     * of the planet (dmzultra_PlanetId, role "inhabitant"). Settlers are villagers and the other factions
     * zombies here. Returns the number of natives placed.
     */
    public static int populate(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        CompoundTag data = player.getPersistentData();
        if (!level.m_46472_().equals(DeepSpaceTravel.PLANET_SURFACE) || !data.m_128441_("dmzultra_DeepSpacePlanetId")) return 0;
        long planet = data.m_128454_("dmzultra_DeepSpacePlanetId");
        PlanetRegionData.Region region = PlanetRegionData.get(level).get(planet);
        if (region == null || !region.contains(player.m_20185_(), player.m_20189_())) return 0;
        int faction = DeepSpaceEncounterService.factionForBody(region.seed(),
                data.m_128451_("dmzultra_DeepSpacePlanetBodyKind"), planet, region.palette());
        if (faction == 0) faction = 1;
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(faction == 1 ? "villager" : "zombie"));
        int tier = Math.max(1, data.m_128451_("dmzultra_DeepSpacePlanetTier"));
        int size = SpaceOptions.SETTLEMENT_SIZE.get();
        Random random = new Random(region.seed() ^ planet);
        int placed = 0;
        for (int i = 0; i < size; i++) {
            double x = player.m_20185_() + 6 * Math.cos(2 * Math.PI * i / size);
            double z = player.m_20189_() + 6 * Math.sin(2 * Math.PI * i / size);
            if (!region.contains(x, z) || !(type.m_20615_(level) instanceof Mob mob)) continue;
            mob.m_7678_(x, player.m_20186_(), z, random.nextFloat() * 360F, 0F);
            DeepSpaceEncounterService.configureEncounterAtPower(mob, planet, faction, "inhabitant", tier,
                    DeepSpaceEncounterService.randomBattlePower(tier, random, 0.22), type.m_20676_().getString());
            if (faction == 1) mob.getPersistentData().m_128379_("dmzultra_PeacefulAlien", true);
            if (level.m_7967_(mob)) placed++;
        }
        return placed;
    }
}
