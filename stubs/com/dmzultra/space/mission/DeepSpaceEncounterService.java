// Stand-in for DMZ Ultra: DeepSpaceEncounterService, natives of a body and the power of planet encounters.
package com.dmzultra.space.mission;

import com.dmzultra.space.catalogue.BodyIds;

import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Mob;

/** Factions: 0 none, 1 alien settlers, 2 Frieza Force, 3 Saibamen. */
public final class DeepSpaceEncounterService {
    private DeepSpaceEncounterService() {}

    /** Only planets and ringed planets have natives; half of them are uninhabited. */
    public static int factionForBody(long seed, int bodyKind, long planetId, int palette) {
        if (bodyKind != 0 && bodyKind != 3) return 0;
        int roll = (int) Math.floorMod(BodyIds.mix64(seed ^ planetId ^ palette), 8L);
        return roll < 4 ? 0 : roll < 6 ? 1 : roll == 6 ? 2 : 3;
    }

    public static String populationKey(int faction) {
        return "dmzultra.population." + switch (faction) {
            case 1 -> "aliens";
            case 2 -> "frieza_force";
            case 3 -> "saibamen";
            default -> "none";
        };
    }

    /** Tier power (1000 x 4^(tier-1)) spread by +-spread. */
    public static double randomBattlePower(int tier, Random random, double spread) {
        double base = 1000.0 * Math.pow(4.0, Math.max(0, tier - 1));
        return Math.max(1.0, base * (1.0 + spread * (random.nextDouble() * 2.0 - 1.0)));
    }

    /** Stamps the mob as an encounter of the planet at the given power. */
    public static void configureEncounterAtPower(Mob mob, long planetId, int faction, String role, int tier,
                                                 double power, String name) {
        CompoundTag tag = mob.getPersistentData();
        tag.m_128356_("dmzultra_PlanetId", planetId);
        tag.m_128405_("dmzultra_PlanetFaction", faction);
        tag.m_128359_("dmzultra_PlanetRole", role == null || role.isEmpty() ? "inhabitant" : role);
        tag.m_128405_("dmzultra_DeepSpacePlanetTier", Math.max(1, tier));
        tag.m_128347_("dmzultra_DeepSpacePowerExact", power);
        tag.m_128405_("dmzultra_DeepSpacePower", (int) Math.min(Integer.MAX_VALUE, Math.round(power)));
        tag.m_128359_("dmzultra_EncounterName", name == null ? "" : name);
    }
}
