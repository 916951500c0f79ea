/*
 * Runs the Restoration rite, in which a player spends Creation Energy to make an uninhabited
 * planet restored and populated. The private attempt method checks rank, faction, dimension, the
 * linked planet, restored status, native inhabitation and energy. It then deducts the energy and
 * stores a PendingRestoration under the player's key. tick advances that entry once per call,
 * draws growing particle rings, and runs finish when the countdown reaches zero. finish checks the
 * conditions again, records the planet as preserved, updates the profile's progress, and populates
 * the world, using RestorationPopulationSpawn when a species was chosen. The RESTORED set and
 * faction map are a static mirror filled by syncRestored and markRestored.
 */
package com.alviren.kaipath;

import com.dmzultra.space.SpaceOptions;
import com.dmzultra.space.catalogue.SpaceSavedData;
import com.dmzultra.space.cross.DeepSpaceTravel;
import com.dmzultra.space.life.PlanetPopulationService;
import com.dmzultra.space.mission.DeepSpaceEncounterService;
import com.dmzultra.space.mission.PlanetMissionService;
import com.dmzultra.space.surface.PlanetRegionData;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

import org.joml.Vector3f;
import org.slf4j.LoggerFactory;

public final class RestorationService {
    private static final int CAST_TICKS = 120;
    /**
     * Static mirror of restored planet ids, read by isRestored and updated only through
     * syncRestored and markRestored.
     */
    private static final Set<Long> RESTORED = ConcurrentHashMap.newKeySet();
    private static final Map<Long, Integer> RESTORED_FACTIONS = new ConcurrentHashMap<>();
    /**
     * At most one cast per player key. An entry here blocks a new attempt, and cancel removes it
     * without returning the energy already spent.
     */
    private static final Map<UUID, PendingRestoration> PENDING = new HashMap<>();

    static void cancel(UUID playerId) {
        PENDING.remove(playerId);
    }

    static void cancel(ServerPlayer player) {
        cancel(DivineCharacters.key(player));
    }

    /**
     * Drawn from uniformly by randomRestorationFaction, so each of the three factions has a
     * one-in-three chance.
     */
    private static final int[] RESTORATION_FACTIONS = {1, 0, 2};
    private static final DustParticleOptions PINK = new DustParticleOptions(new Vector3f(1.0f, 0.45f, 0.72f), 1.15f);
    private static final DustParticleOptions WHITE = new DustParticleOptions(new Vector3f(1.0f, 0.95f, 1.0f), 0.9f);

    private RestorationService() {
    }

    /**
     * Calling retainAll and then addAll makes the set equal to the given collection. Factions of
     * planets that are still restored are kept, and factions of dropped planets are removed.
     */
    public static void syncRestored(Collection<Long> restoredPlanets) {
        RESTORED.retainAll(restoredPlanets);
        RESTORED.addAll(restoredPlanets);
        RESTORED_FACTIONS.keySet().retainAll(RESTORED);
    }

    /**
     * Replaces the faction map completely. Any restored planet missing from the given map falls
     * back to faction 1.
     */
    public static void syncRestored(Collection<Long> restoredPlanets, Map<Long, Integer> factions) {
        RESTORED.retainAll(restoredPlanets);
        RESTORED.addAll(restoredPlanets);
        RESTORED_FACTIONS.clear();
        RESTORED_FACTIONS.putAll(factions);
        for (long planetId : restoredPlanets) {
            RESTORED_FACTIONS.putIfAbsent(planetId, 1);
        }
    }

    public static void markRestored(long planetId) {
        markRestored(planetId, 1);
    }

    public static void markRestored(long planetId, int faction) {
        RESTORED.add(planetId);
        RESTORED_FACTIONS.put(planetId, faction);
    }

    public static boolean isRestored(long planetId) {
        return RESTORED.contains(planetId);
    }

    public static Integer restoredFaction(long planetId) {
        return RESTORED_FACTIONS.get(planetId);
    }

    /**
     * A Supreme Kai gets a choice screen instead of an immediate cast. Training ranks receive a
     * random faction and everyone else faction 1, and the private attempt applies these rank rules
     * again.
     */
    public static void attempt(ServerPlayer player) {
        KaiProfile profile = KaiService.profile(player);
        if (profile.rank == KaiRank.SUPREME_KAI) {
            KaiNetwork.openRestorationChoice(player);
            return;
        }
        int faction = profile.rank == KaiRank.TRAINING
                ? randomRestorationFaction()
                : 1;
        attemptWithFaction(player, faction);
    }

    public static void attemptWithFaction(ServerPlayer player, int faction) {
        attempt(player, faction, "");
    }

    public static void attemptWithPopulation(ServerPlayer player,
                                             RestorationPopulationData.Population population) {
        // The population's faction and mob id pass straight into the private attempt, where a
        // non-empty mob marks the cast as a chosen-species rite.
        if (!RestorationPopulationService.mayChoose(KaiService.profile(player).rank)) {
            KaiService.msg(player, "Only a Supreme Kai may choose a Restoration species.");
            return;
        }
        attempt(player, population.faction(), population.mob());
    }

    private static void attempt(ServerPlayer player, int faction, String chosenMob) {
        KaiProfile profile = KaiService.profile(player);
        // Validity is checked against the requested faction, before the rank overrides below
        // replace it.
        if (!isValidRestorationFaction(faction)) {
            KaiService.msg(player, "That population cannot be created through Restoration.");
            return;
        }
        if (profile.rank == KaiRank.CANDIDATE) {
            // Candidates always restore a peaceful alien settlement.
            faction = 1;
        }
        if (profile.rank == KaiRank.TRAINING) {
            faction = randomRestorationFaction();
        }
        if (!profile.rank.hasCreationEnergy()) {
            KaiService.msg(player, "Your current path has no Restoration authority.");
            return;
        }
        if (PENDING.containsKey(DivineCharacters.key(player))) {
            KaiService.msg(player, "Your Restoration is already spreading through this world.");
            return;
        }
        if (!player.m_284548_().m_46472_().equals(DeepSpaceTravel.PLANET_SURFACE)) {
            KaiService.msg(player, "Restoration can only be used while standing on a planet.");
            return;
        }
        CompoundTag persistent = player.getPersistentData();
        if (!persistent.m_128441_("dmzultra_DeepSpacePlanetId")) {
            KaiService.msg(player, "No planet is linked to your current location.");
            return;
        }
        long planetId = persistent.m_128454_("dmzultra_DeepSpacePlanetId");
        PlanetRegionData.Region linked =
                PlanetRegionData.get(player.m_284548_()).get(planetId);
        if (linked == null) {
            KaiService.msg(player, "This planet's data is not ready yet.");
            return;
        }
        PlanetRegionData.Region current = PlanetGravityService.region(player);
        if (current == null || current.id() != planetId) {
            KaiService.msg(player, "Stand on an intact planet linked to your current location.");
            return;
        }
        // A restored planet may be rited again only while its chosen population is below the local
        // cap. For example, with cap 12 and 5 alive the rite goes on, and with 12 alive it stops
        // here.
        if (isRestored(planetId)) {
            int palAlive = RestorationPopulationService.chosenCount(player.m_284548_(), planetId);
            int popLow = SpaceOptions.LOCAL_ALIEN_CAP.get();
            if (palAlive < popLow) {
                KaiService.msg(player, "This world's population is running low: the Restoration rite may reinforce it.");
            } else {
                KaiService.msg(player, "This planet has already been restored and is inhabited.");
                return;
            }
        }

        int bodyKind = persistent.m_128451_("dmzultra_DeepSpacePlanetBodyKind");
        int nativeFaction = DeepSpaceEncounterService.factionForBody(
                linked.seed(), bodyKind, planetId, linked.palette());
        // The native faction comes from the body's seed, kind and palette, so a world whose
        // natural population check passes is refused.
        if (PlanetPopulationService.inhabited(planetId, linked.seed(), linked.moon(), nativeFaction)) {
            KaiService.msg(player, "This planet is already naturally inhabited. Seek an uninhabited world.");
            return;
        }

        long energyCost = KaiSavedData.get(player.m_284548_()).restorationEnergyCost();
        if (profile.creationEnergy < energyCost) {
            KaiService.msg(player, "Restoration requires " + energyCost + " Creation Energy.");
            return;
        }
        // Creation Energy is spent as the rite begins, so moving away cannot refund it.
        profile.creationEnergy -= energyCost;
        KaiSavedData.get(player.m_284548_()).dirty();

        // The player's position at the moment of casting becomes the fixed centre of every ring
        // and of the final burst.
        PENDING.put(DivineCharacters.key(player),
                new PendingRestoration(planetId, CAST_TICKS,
                        player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        faction, chosenMob));
        player.m_284548_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_11736_, SoundSource.PLAYERS, 0.8f, 1.35f);
        KaiService.msg(player, "You release Creation Energy into the world...");
    }

    /**
     * Expects to be called repeatedly for the player; each call consumes one tick of the pending
     * cast.
     */
    public static void tick(ServerPlayer player) {
        PendingRestoration pending =
                PENDING.get(DivineCharacters.key(player));
        if (pending == null) {
            return;
        }
        // Counts down from CAST_TICKS. On the first call the count of 120 becomes remaining 119
        // and elapsed 1, which is odd, so particles are drawn from elapsed 2 onward and only on
        // every second call.
        int remaining = pending.ticks - 1;
        int elapsed = CAST_TICKS - remaining;
        if ((elapsed & 1) == 0) {
            double progress = elapsed / (double) CAST_TICKS;
            // The ring grows linearly from 2 blocks toward 20. At elapsed 60, progress is 0.5 and
            // the radius is 11.
            double radius = 2.0 + progress * 18.0;
            ring(player, pending.x, pending.y + 0.12, pending.z, radius, PINK, 36);
            // A white inner ring 4.5 blocks smaller appears after elapsed 28, and a second pink
            // ring 9 blocks smaller after 55. Both are kept at a radius of at least 1.
            if (elapsed > 28) {
                ring(player, pending.x, pending.y + 0.18, pending.z, Math.max(1.0, radius - 4.5), WHITE, 30);
            }
            if (elapsed > 55) {
                ring(player, pending.x, pending.y + 0.22, pending.z, Math.max(1.0, radius - 9.0), PINK, 24);
            }
            int life = 2 + (int) (progress * 5.0);
            player.m_284548_().m_8767_(ParticleTypes.f_123748_,
                    pending.x, pending.y + 1.0, pending.z, life,
                    1.1 + progress, 0.7 + progress, 1.1 + progress, 0.02);
            player.m_284548_().m_8767_(ParticleTypes.f_123810_,
                    pending.x, pending.y + 1.0, pending.z, 2, 0.7, 0.9, 0.7, 0.01);
        }
        if (remaining > 0) {
            // The record is immutable, so the countdown is stored by replacing the entry with a
            // copy holding the new tick count.
            PENDING.put(DivineCharacters.key(player),
                    new PendingRestoration(pending.planetId, remaining, pending.x, pending.y, pending.z,
                            pending.faction, pending.mob));
            return;
        }
        // The entry is removed before finish runs, so even when finish rejects the rite the player
        // can start again, and the spent energy stays spent.
        PENDING.remove(DivineCharacters.key(player));
        finish(player, pending);
    }

    private static void finish(ServerPlayer player, PendingRestoration pending) {
        // The player may have moved during the cast, so the dimension and the linked planet id are
        // checked again against the planet stored at cast time.
        if (!player.m_284548_().m_46472_().equals(DeepSpaceTravel.PLANET_SURFACE)
                || !player.getPersistentData().m_128441_("dmzultra_DeepSpacePlanetId")
                || player.getPersistentData().m_128454_("dmzultra_DeepSpacePlanetId") != pending.planetId) {
            KaiService.msg(player, "The Restoration rite faded before it could take root.");
            return;
        }
        PlanetRegionData.Region linked =
                PlanetRegionData.get(player.m_284548_()).get(pending.planetId);
        if (linked == null) {
            KaiService.msg(player, "The Restoration rite could not take hold on this world.");
            return;
        }
        PlanetRegionData.Region current = PlanetGravityService.region(player);
        if (current == null || current.id() != pending.planetId) {
            KaiService.msg(player, "The Restoration rite faded after you left this planet.");
            return;
        }
        if (!pending.mob.isEmpty()) {
            RestorationPopulationData.Population selected =
                    RestorationPopulationService.inspect(player, pending.mob);
            // A chosen species must still be open to the player's rank and must still map to the
            // faction recorded when the cast began.
            if (!RestorationPopulationService.mayChoose(KaiService.profile(player).rank)
                    || selected == null || selected.faction() != pending.faction) {
                KaiService.msg(player, "The chosen species is no longer available for Restoration.");
                return;
            }
        }
        int bodyKind = player.getPersistentData().m_128451_("dmzultra_DeepSpacePlanetBodyKind");
        int nativeFaction = DeepSpaceEncounterService.factionForBody(
                linked.seed(), bodyKind, pending.planetId, linked.palette());
        if (PlanetPopulationService.inhabited(pending.planetId, linked.seed(), linked.moon(), nativeFaction)) {
            KaiService.msg(player, "Life already inhabits this world; the Restoration rite disperses.");
            return;
        }

        KaiSavedData data = KaiSavedData.get(player.m_284548_());
        if (!pending.mob.isEmpty()) {
            // Faction 2 is stored as the occupied flag for the chosen population.
            RestorationPopulationData.get(player.f_8924_).set(
                    pending.planetId, pending.mob, pending.faction == 2);
        }
        data.preservePlanet(pending.planetId, pending.faction);
        KaiNetwork.broadcastRestoredPlanets(player.m_284548_());
        KaiProfile profile = KaiService.profile(player);
        // add returns true only for a newly restored planet, so a repeated rite does not advance a
        // candidate's trial. Progress is capped at the required count.
        if (profile.restoredPlanetIds.add(pending.planetId) && profile.rank == KaiRank.CANDIDATE) {
            profile.restorationTrial = Math.min(
                    KaiSavedData.get(player.m_284548_()).candidateRestorationReq(),
                    profile.restoredPlanetIds.size());
        }
        if (profile.rank == KaiRank.TRAINING) {
            // Each faction sets its own mastery bit: faction 1 sets 1, faction 0 sets 2 and
            // faction 2 sets 4. Repeating a faction adds nothing, and the message counts the bits
            // set out of 3.
            if (pending.faction == 1) {
                profile.restorationMasteryMask |= 1;
            } else if (pending.faction == 0) {
                profile.restorationMasteryMask |= 2;
            } else if (pending.faction == 2) {
                profile.restorationMasteryMask |= 4;
            }
        }
        data.dirty();
        KaiLedgerService.restored(player, pending.planetId, bodyKind, pending.faction);
        KaiService.recordSupremeDuty(player, "restoration");
        // Native population is always placed first. initialPopulation keeps that count for the log
        // even after populate is replaced by the chosen-species result.
        int populate = PlanetPopulationService.populate(player);
        int initialPopulation = populate;
        if (!pending.mob.isEmpty()) {
            RestorationPopulationService.convertLoaded(player.m_284548_(), pending.planetId);
            // Converting loaded mobs may already produce members of the chosen species, and only
            // when none exist is a fresh settlement spawned.
            if (RestorationPopulationService.chosenCount(player.m_284548_(), pending.planetId) == 0) {
                populate = RestorationPopulationSpawn.spawn(
                        player, pending.planetId, pending.faction, pending.mob);
                if (populate > 0) {
                    // Established by the rite: drop the seeded native residents so the chosen
                    // population fills the world instead of squatting among strays.
                    RestorationPopulationService.removeStrayNatives(player.m_284548_(), pending.planetId);
                } else {
                    // The chosen species could not take root: fall back to the native
                    // settlement rather than leaving the world empty.
                    populate = PlanetPopulationService.populate(player);
                }
            }
        }
        LoggerFactory.getLogger(RestorationService.class)
                .info("Restoration {}: population {} -> native populate {}, fallback {}, chosen alive now {}",
                        pending.planetId, pending.mob, initialPopulation, populate,
                        RestorationPopulationService.chosenCount(player.m_284548_(), pending.planetId));
        claimRescued(player, pending.planetId);
        // Without a chosen species the label depends on the faction alone. With one, the species
        // name is shown, with faction 2 marked as occupied and any other faction as peaceful.
        String populationName = pending.mob.isEmpty()
                ? restorationLabel(pending.faction)
                : RestorationPopulationService.speciesName(pending.mob) + " — "
                + (pending.faction == 2
                ? "Occupied World" : "Peaceful World");
        for (double radius : new double[]{5.0, 10.0, 16.0, 23.0}) {
            ring(player, pending.x, pending.y + 0.25, pending.z, radius, PINK, 52);
            ring(player, pending.x, pending.y + 0.32, pending.z, radius + 0.6, WHITE, 44);
        }
        player.m_284548_().m_8767_(ParticleTypes.f_123748_,
                pending.x, pending.y + 1.0, pending.z, 55, 8.0, 2.0, 8.0, 0.06);
        player.m_284548_().m_8767_(ParticleTypes.f_123810_,
                pending.x, pending.y + 1.2, pending.z, 40, 5.0, 2.0, 5.0, 0.05);
        player.m_284548_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_12513_, SoundSource.PLAYERS, 0.85f, 1.25f);
        // Factions 0 and 2 both bring hostile forces, so both get the warning text.
        String populationWarning = pending.faction == 0
                || pending.faction == 2
                ? "Life has taken root, but hostile forces have emerged on this world. "
                : "Life has taken root across this world. ";
        if (profile.rank == KaiRank.CANDIDATE) {
            KaiService.msg(player, populationWarning + "Restoration trial "
                    + Math.min(profile.restorationTrial, data.candidateRestorationReq()) + "/"
                    + data.candidateRestorationReq() + " - " + populationName
                    + (populate > 0 ? " (life established)" : "") + ".");
        } else if (profile.rank == KaiRank.TRAINING) {
            KaiService.msg(player, populationWarning + "Restoration Mastery "
                    + Integer.bitCount(profile.restorationMasteryMask & 0b111) + "/3 - "
                    + populationName + ".");
        } else {
            KaiService.msg(player, populationWarning + "Supreme Kai Restoration duty "
                    + profile.dutyRestoration + "/" + data.supremeDutyRestoration()
                    + " - " + populationName + ".");
        }
    }

    /**
     * Accepts exactly the three factions 0, 1 and 2.
     */
    public static boolean isValidRestorationFaction(int faction) {
        return faction == 1
                || faction == 0
                || faction == 2;
    }

    private static int randomRestorationFaction() {
        return RESTORATION_FACTIONS[
                ThreadLocalRandom.current().nextInt(RESTORATION_FACTIONS.length)];
    }

    /**
     * Any faction other than 0 or 2, including 1, gets the peaceful settlement label.
     */
    public static String restorationLabel(int faction) {
        if (faction == 0) {
            return "Peaceful World + Saibaman Colony";
        }
        if (faction == 2) {
            return "Peaceful World + Frieza Force Occupation";
        }
        return "Peaceful Alien Settlement";
    }

    /** Resets the planet's encounter when its status is 0, then resyncs its missions. */
    private static void claimRescued(ServerPlayer player, long planetId) {
        SpaceSavedData space = SpaceSavedData.get(player.m_284548_());
        if (space.getPlanetStatus(planetId) == 0) {
            space.resetPlanetEncounter(planetId);
        }
        PlanetMissionService.syncAll(player.m_284548_(), planetId);
    }

    /**
     * Places count single-particle points evenly around a circle. With count 36, consecutive
     * points are 10 degrees apart.
     */
    private static void ring(ServerPlayer player, double x, double y, double z, double radius,
                             DustParticleOptions particle, int count) {
        for (int i = 0; i < count; i++) {
            double angle = Math.PI * 2.0 * i / count;
            double px = x + Math.cos(angle) * radius;
            double pz = z + Math.sin(angle) * radius;
            player.m_284548_().m_8767_(particle, px, y, pz, 1, 0.04, 0.03, 0.04, 0.0);
        }
    }

    /**
     * Immutable snapshot of one cast: the planet, the remaining ticks, the cast origin, the
     * faction, and the chosen mob id, which is empty for a faction-only rite.
     */
    private record PendingRestoration(long planetId, int ticks, double x, double y, double z,
                                      int faction, String mob) {
    }
}
