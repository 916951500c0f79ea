/*
 * Server logic for Restoration populations. It decides which mob types may be chosen, records a
 * Supreme Kai's choice, and converts a planet's native mobs into the chosen species. Natives carry
 * dmzultra_PlanetId and a non-empty dmzultra_PlanetRole. addPopulation spawns a replacement that
 * copies those tags and adds MARKER and faction tags, then discards whichever mob of the pair is
 * not kept. MARKER is how replaceable, chosenCount and removeStrayNatives tell converted mobs from
 * natives. sendMission rewrites mission packets for populated planets so the client sees the
 * chosen species and faction.
 */
package com.alviren.kaipath;

import com.dmzultra.space.catalogue.SpaceSavedData;
import com.dmzultra.space.cross.DeepSpaceTravel;
import com.dmzultra.space.mission.DeepSpaceEncounterService;
import com.dmzultra.space.mission.PlanetMissionPacket;
import com.dmzultra.space.net.DeepSpaceNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.LoggerFactory;

public final class RestorationPopulationService {
    public static final String MARKER = "KaiPathRestorationPopulation";

    private RestorationPopulationService() {}

    /**
     * Only Mob instances with a non-null id that are not blacklisted qualify. In the dragonminez
     * namespace, a class name containing AllMastersEntity$Master or an id path containing master
     * is also refused. Any other namespace passes that second test outright.
     */
    public static boolean eligible(Entity entity, ResourceLocation id, boolean blacklisted) {
        if (!(entity instanceof Mob) || id == null || blacklisted) return false;
        String name = entity.getClass().getName();
        return !"dragonminez".equals(id.m_135827_())
                || (!name.contains("AllMastersEntity$Master") && !id.m_135815_().contains("master"));
    }

    /**
     * A mob counts as hostile if it implements Enemy or its category is MONSTER. For example, a
     * CREATURE-category mob that implements Enemy is still hostile.
     */
    public static boolean hostile(MobCategory category, boolean enemy) {
        return enemy || category == MobCategory.MONSTER;
    }

    public static boolean hostile(Entity entity) {
        return hostile(entity.m_6095_().m_20674_(), entity instanceof Enemy);
    }

    public static boolean mayChoose(KaiRank rank) {
        return rank == KaiRank.SUPREME_KAI;
    }

    /**
     * Builds a throwaway entity of the parsed type in the player's level to test eligibility and
     * hostility. It returns null for unparseable, unregistered, throwing or ineligible types, and
     * the finally block calls m_146870_ on any probe that was created. The stored id is
     * id.toString(), so "zombie" is saved as "minecraft:zombie".
     */
    public static RestorationPopulationData.Population inspect(ServerPlayer player, String raw) {
        ResourceLocation id = ResourceLocation.m_135820_(raw);
        EntityType<?> type = id == null ? null
                : ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type == null) return null;
        Entity probe = null;
        try {
            probe = type.m_20615_(player.m_284548_());
            return eligible(probe, id, CreationService.isOperatorBlacklisted(player, id))
                    ? new RestorationPopulationData.Population(id.toString(), hostile(probe)) : null;
        } catch (RuntimeException ex) {
            return null;
        } finally {
            if (probe != null) probe.m_146870_();
        }
    }

    /**
     * Rank is checked before the mob. The first failure sends a message and stops, so only a valid
     * choice reaches RestorationService.attemptWithPopulation.
     */
    public static void attempt(ServerPlayer player, String mob) {
        if (!mayChoose(KaiService.profile(player).rank)) {
            KaiService.msg(player, "Only a Supreme Kai may choose a Restoration species.");
            return;
        }
        RestorationPopulationData.Population population = inspect(player, mob);
        if (population == null) {
            KaiService.msg(player,
                    "Choose an available mob permitted by the Creation blacklist. "
                            + "Masters and non-mob entities cannot populate a world.");
            return;
        }
        RestorationService.attemptWithPopulation(player, population);
    }

    /**
     * A native needs a planet id, no MARKER and a non-empty role. The MARKER test keeps converted
     * mobs from being converted again.
     */
    public static boolean replaceable(CompoundTag tag) {
        return tag.m_128441_("dmzultra_PlanetId")
                && !tag.m_128471_(MARKER)
                && !tag.m_128461_("dmzultra_PlanetRole").isEmpty();
    }

    /**
     * Works on a copy, so the native's own tags stay unchanged. Hostile populations drop the
     * peaceful flag and turn the inhabitant role into minion while keeping other roles. Peaceful
     * populations get the flag set.
     */
    public static CompoundTag populationTags(CompoundTag original, RestorationPopulationData.Population population) {
        CompoundTag tag = original.m_6426_();
        tag.m_128379_(MARKER, true);
        tag.m_128405_("dmzultra_PlanetFaction", population.faction());
        if (population.hostile()) {
            tag.m_128473_("dmzultra_PeacefulAlien");
            if (tag.m_128461_("dmzultra_PlanetRole").equals("inhabitant"))
                tag.m_128359_("dmzultra_PlanetRole", "minion");
        } else tag.m_128379_("dmzultra_PeacefulAlien", true);
        return tag;
    }

    /**
     * Returns one of three results. It gives null when the entity is not a native Mob on the
     * surface or its planet has no population. It gives false when no replacement was made or
     * adding it failed, and true when the replacement was added and the original discarded. Only
     * one mob of the pair survives.
     */
    public static Boolean addPopulation(ServerLevel level, Entity original) {
        if (!level.m_46472_().equals(DeepSpaceTravel.PLANET_SURFACE)
                || !(original instanceof Mob) || !replaceable(original.getPersistentData())) return null;
        long planet = original.getPersistentData().m_128454_("dmzultra_PlanetId");
        RestorationPopulationData.Population population = RestorationPopulationData.get(level.m_7654_()).population(planet);
        if (population == null) return null;
        Mob replacement = createReplacement(level, original, population);
        if (replacement == null) return false;
        boolean added = level.m_7967_(replacement);
        if (added) original.m_146870_(); else replacement.m_146870_();
        return added;
    }

    private static Mob createReplacement(
            ServerLevel level, Entity original, RestorationPopulationData.Population population) {
        ResourceLocation id = ResourceLocation.m_135820_(population.mob());
        EntityType<?> type = id == null ? null
                : ForgeRegistries.ENTITY_TYPES.getValue(id);
        // The Creation blacklist is checked at conversion time, so a species blacklisted after it
        // was chosen stops converting further natives.
        if (type == null || KaiSavedData.get(level).isCreationBlacklisted(population.mob())) {
            LoggerFactory.getLogger(RestorationPopulationService.class)
                    .debug("Conversion skipped for {} on planet {}: type unavailable/blacklisted",
                    population.mob(), original.getPersistentData().m_128454_("dmzultra_PlanetId"));
            return null;
        }
        Entity entity;
        try {
            entity = type.m_20615_(level);
        } catch (RuntimeException ex) {
            LoggerFactory.getLogger(RestorationPopulationService.class)
                    .debug("Conversion failed to create {}", population.mob(), ex);
            return null;
        }
        // blacklisted is passed as false because the blacklist was checked above. A null entity
        // also fails eligible.
        if (!eligible(entity, id, false)) {
            if (entity != null) entity.m_146870_();
            return null;
        }
        Mob mob = (Mob) entity;
        mob.m_7678_(original.m_20185_(), original.m_20186_(), original.m_20189_(),
                original.m_146908_(), original.m_146909_());
        // If the replacement's box at the original's spot fails the m_45756_ check, logged as a
        // collision, the replacement is discarded and the native stays.
        if (!level.m_45756_(original, mob.m_20191_())) {
            mob.m_146870_();
            LoggerFactory.getLogger(RestorationPopulationService.class).debug(
                    "Conversion blocked for {} at {} {} {} (collision)",
                    population.mob(), original.m_20185_(), original.m_20186_(), original.m_20189_());
            return null;
        }
        CompoundTag tag = original.getPersistentData();
        mob.getPersistentData().m_128391_(populationTags(tag, population));
        // The exact double is preferred, with the integer field as fallback. Tier and power are
        // floored at 1, so a native lacking both keys is configured at tier 1 and power 1.
        double power = tag.m_128441_("dmzultra_DeepSpacePowerExact")
                ? tag.m_128459_("dmzultra_DeepSpacePowerExact")
                : tag.m_128451_("dmzultra_DeepSpacePower");
        // The role is read after the merge, so a hostile population passes minion where the native
        // was an inhabitant.
        String role = mob.getPersistentData().m_128461_("dmzultra_PlanetRole");
        DeepSpaceEncounterService.configureEncounterAtPower(mob,
                tag.m_128454_("dmzultra_PlanetId"), population.faction(), role,
                Math.max(1, tag.m_128451_("dmzultra_DeepSpacePlanetTier")), Math.max(1D, power),
                type.m_20676_().getString());
        if (tag.m_128441_("dmzultra_AlienSettlement")) mob.m_21446_(mob.m_20183_(), 40);
        return mob;
    }

    public static boolean populationMissing(ServerLevel level, long planet) {
        return chosenCount(level, planet) == 0;
    }

    /**
     * Scans every loaded entity on each call, counting Mobs that pass m_6084_ and carry MARKER and
     * this planet id. The respawn tick calls this once per player tick.
     */
    public static int chosenCount(ServerLevel level, long planet) {
        int count = 0;
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof Mob) || !entity.m_6084_()) continue;
            CompoundTag tag = entity.getPersistentData();
            if (tag.m_128471_(MARKER) && tag.m_128454_("dmzultra_PlanetId") == planet) count++;
        }
        return count;
    }

    /**
     * Strays are any unmarked Mob with this planet id, whatever their role. They are collected
     * first and discarded afterwards, so the entity iteration is not altered mid-loop.
     */
    public static void removeStrayNatives(ServerLevel level, long planet) {
        List<Entity> strays = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof Mob) || entity.getPersistentData().m_128471_(MARKER)) continue;
            CompoundTag tag = entity.getPersistentData();
            if (tag.m_128454_("dmzultra_PlanetId") == planet) strays.add(entity);
        }
        for (Entity entity : strays) entity.m_146870_();
    }

    /**
     * Planets without a population pass the packet through unchanged. With a population, a nonzero
     * planet status marks the planet released and sends the original packet, while status 0 sends
     * a rewritten copy.
     */
    public static void sendMission(ServerPlayer player, PlanetMissionPacket packet) {
        RestorationPopulationData data = RestorationPopulationData.get(player.f_8924_);
        RestorationPopulationData.Population population = data.population(packet.id());
        if (population == null) { DeepSpaceNetwork.mission(player, packet); return; }
        SpaceSavedData saved = SpaceSavedData.get(player.m_284548_());
        int status = saved.getPlanetStatus(packet.id());
        if (status != 0) {
            data.release(packet.id());
            DeepSpaceNetwork.mission(player, packet);
            return;
        }
        packet = rewrite(packet, population);
        DeepSpaceNetwork.mission(player, packet);
    }

    /**
     * Copies the packet, replacing the second argument with 0, the third with the population's
     * faction and the seventh with the species display name.
     */
    private static PlanetMissionPacket rewrite(
            PlanetMissionPacket packet, RestorationPopulationData.Population population) {
        return new PlanetMissionPacket(packet.id(), 0,
                population.faction(), packet.kills(), packet.target(),
                packet.stage(), speciesName(population.mob()), packet.active(), packet.own(),
                packet.hidden(), packet.canStart(), packet.canConquer());
    }

    /**
     * Falls back to the raw string when it does not parse or is not registered, so an unknown id
     * is shown as typed.
     */
    public static String speciesName(String mob) {
        ResourceLocation id = ResourceLocation.m_135820_(mob);
        EntityType<?> type = id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
        return type == null ? mob : type.m_20676_().getString();
    }

    /**
     * Matching natives are gathered before any conversion, because addPopulation adds and removes
     * entities. A native whose conversion fails simply stays in place.
     */
    public static void convertLoaded(ServerLevel level, long planet) {
        RestorationPopulationData.Population population = RestorationPopulationData.get(level.m_7654_()).population(planet);
        if (population == null) return;
        List<Entity> existing = new ArrayList<>();
        for (Entity entity : level.m_8583_())
            if (entity instanceof Mob && entity.getPersistentData().m_128454_("dmzultra_PlanetId") == planet
                    && replaceable(entity.getPersistentData())) existing.add(entity);
        for (Entity entity : existing) addPopulation(level, entity);
    }
}
