/*
 * Runs the Balance power, which lets Kai ranks spend Creation Energy to restore a destroyed Earth,
 * Moon or Sun, or to form a new celestial body in deep space. A new body passes through stages
 * kept in three static maps. attemptDesign picks a free galaxy sector and stores a Formation. tick
 * counts the Formation down with particles, and then beginBody spawns the planet entity. That
 * entity either finishes at once or waits as a Pending entry while its surface generates.
 * Completion charges the energy, records the body and queues a Verify check, so no energy is
 * deducted until a body is restored or formed.
 */
package com.alviren.kaipath;

import com.dmzultra.space.catalogue.BodyIds;
import com.dmzultra.space.catalogue.CanonicalSolarSystem;
import com.dmzultra.space.catalogue.DeepSpaceEvents;
import com.dmzultra.space.catalogue.GalaxyFill;
import com.dmzultra.space.catalogue.GalaxySync;
import com.dmzultra.space.catalogue.SpaceSavedData;
import com.dmzultra.space.cross.DeepSpaceTravel;
import com.dmzultra.space.destroy.Restoration;
import com.dmzultra.space.entity.DeepSpaceEntities;
import com.dmzultra.space.entity.DeepSpacePlanetEntity;
import com.dmzultra.space.net.DeepSpaceNetwork;
import com.dmzultra.space.surface.DeepSpacePlanetBuilder;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BalanceService {
    public static final int LIFE_NONE = 0;

    /**
     * Restoration flags are distinct powers of two, so any combination of destroyed bodies fits in
     * one int mask.
     */
    public static final int RESTORE_EARTH = 1;

    public static final int RESTORE_MOON = 2;

    public static final int RESTORE_SUN = 4;

    /**
     * A requested body: bodyKind picks the label in bodyLabel (0 Planet, 1 Moon, 2 Gas Giant, 3
     * Ringed Planet, 4 Star), tier is 1 to 8, and faction 0 means no inhabitants.
     */
    public static record Design(String name, int bodyKind, int tier, int faction) {
        /**
         * Uses the fixed-rate formula, not the server-configured rates, so this can differ from
         * what attemptDesign actually charges.
         */
        public int cost() {
            return BalanceService.energyCost(this.bodyKind, this.tier);
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger("kaipath.balance");

    /**
     * A spawned body waiting for its landable surface to generate; planetEntity is the spawned
     * entity's UUID and startedAt is the deep-space game time when waiting began, used for the
     * timeout.
     */
    private static record Pending(UUID planetEntity, long planetId, long seed, double x, double y, double z, int bodyKind, int palette, int tier, int faction, int cost, long startedAt) {
    }

    /**
     * A body still in its ritual countdown; ticks is how many tick calls remain and totalTicks the
     * starting count, used to compute progress for the particles.
     */
    private static record Formation(long planetId, long seed, double x, double y, double z, int bodyKind, int palette, int tier, int faction, int cost, int ticks, int totalTicks, String name) {
    }

    /**
     * Records a formed body's entity so it can be checked again once game time reaches dueAt, 60
     * ticks after forming.
     */
    private static record Verify(UUID entity, long bodyId, double x, double y, double z, long dueAt) {
    }

    /**
     * Keyed by DivineCharacters.key, so each key has at most one Pending and one Formation;
     * attemptDesign and restore refuse while either map holds the key.
     */
    private static final Map<UUID, Pending> PENDING = new ConcurrentHashMap<>();

    private static final Map<UUID, Formation> FORMING = new ConcurrentHashMap<>();

    /**
     * Keyed by entity UUID rather than by player, so any player's tick can process every queued
     * check.
     */
    private static final Map<UUID, Verify> VERIFY = new ConcurrentHashMap<>();

    private static final long TIMEOUT_TICKS = 2400L;

    /**
     * Number of square rings searched around the target sector; ring r holds 8r sectors, so radius
     * 20 covers at most 1 + 8×210 = 1681 sectors.
     */
    private static final int MAX_SLOT_SEARCH_RADIUS = 20;

    /**
     * How far ahead of the player, in blocks, the sector search is centred; stars use the larger
     * STAR_TARGET_DISTANCE.
     */
    private static final double PLANET_TARGET_DISTANCE = 96.0;

    private static final double STAR_TARGET_DISTANCE = 192.0;

    private BalanceService() {
    }

    // 4990360384047042373L is Earth, 5570758461820454209L is Earth's Moon.
    static int restorationBit(long id) {
        // Maps a body id to its single restoration flag, or 0 for any body Balance cannot restore.
        if (id == 4990360384047042373L) {
            return RESTORE_EARTH;
        }
        if (id == 5570758461820454209L) {
            return RESTORE_MOON;
        }
        if (id == CanonicalSolarSystem.SUN_ID) {
            return RESTORE_SUN;
        }
        return 0;
    }

    static int restorationMask(boolean earth, boolean moon, boolean sun) {
        // Example: Earth and Sun destroyed, Moon intact gives 1 | 4 = 5.
        return (earth ? RESTORE_EARTH : 0) | (moon ? RESTORE_MOON : 0) | (sun ? RESTORE_SUN : 0);
    }

    public static int restorationMask(ServerPlayer p) {
        // Reads destroyed flags from the saved data attached to the overworld, so the mask is the
        // same for every player on the server.
        SpaceSavedData data = SpaceSavedData.get(p.f_8924_.m_129783_());
        return restorationMask(data.isPlanetDestroyed(4990360384047042373L),
                data.isPlanetDestroyed(5570758461820454209L), data.isPlanetDestroyed(CanonicalSolarSystem.SUN_ID));
    }

    public static String restorationName(long id) {
        if (id == 4990360384047042373L) {
            return "Earth";
        }
        if (id == 5570758461820454209L) {
            return "Earth's Moon";
        }
        if (id == CanonicalSolarSystem.SUN_ID) {
            return "Sun";
        }
        return "celestial body";
    }

    /**
     * Prices restorations as ordinary creations: Earth as a tier 3 planet, the Moon as a tier 2
     * moon and the Sun as a tier 4 star; -1 marks a body that cannot be restored, which restore
     * treats as refusal.
     */
    public static int restorationCost(ServerPlayer p, long id) {
        if (id == 4990360384047042373L) {
            return energyCost(p, 0, 3);
        }
        if (id == 5570758461820454209L) {
            return energyCost(p, 1, 2);
        }
        if (id == CanonicalSolarSystem.SUN_ID) {
            return energyCost(p, 4, 4);
        }
        return -1;
    }

    /**
     * Checks run from cheapest to most stateful, and the saved data is changed only after every
     * check passes; energy is deducted and the cooldown started only after Restoration.after and
     * ensureHomeSystem succeed.
     */
    public static boolean restore(ServerPlayer p, long id) {
        KaiProfile profile = KaiService.profile(p);
        if (profile.rank != KaiRank.TRAINING && profile.rank != KaiRank.SUPREME_KAI) {
            KaiService.msg(p, "Only Kai in Training or Supreme Kai can restore celestial bodies through Balance.");
            return false;
        }
        if (!checkCooldown(p)) {
            return false;
        }
        int cost = restorationCost(p, id);
        if (cost < 0) {
            KaiService.msg(p, "That celestial body cannot be restored through Balance.");
            return false;
        }
        ServerLevel space = p.f_8924_.m_129880_(DeepSpaceTravel.SPACE);
        if (space == null) {
            KaiService.msg(p, "The deep-space dimension is unavailable.");
            return false;
        }
        SpaceSavedData data = SpaceSavedData.get(p.f_8924_.m_129783_());
        if (!data.isPlanetDestroyed(id)) {
            KaiService.msg(p, "That celestial body is not destroyed.");
            return false;
        }
        if (profile.creationEnergy < cost) {
            KaiService.msg(p, "Restoring " + restorationName(id) + " requires " + cost
                    + " Creation Energy. You have " + profile.creationEnergy + ".");
            return false;
        }
        if (PENDING.containsKey(DivineCharacters.key(p)) || FORMING.containsKey(DivineCharacters.key(p))) {
            KaiService.msg(p, "Your new world is still forming.");
            return false;
        }
        // restorePlanet returning false catches a second request that got through after the
        // isPlanetDestroyed check, so a body is not restored or charged twice.
        if (!data.restorePlanet(id)) {
            KaiService.msg(p, "That celestial body has already been restored.");
            return false;
        }
        try {
            Restoration.after(p.f_8924_, id);
            DeepSpaceEvents.ensureHomeSystem(space);
        } catch (RuntimeException failure) {
            // Roll the body back to destroyed so nothing is charged for a failed restoration.
            data.markPlanetDestroyed(id);
            data.m_77762_();
            KaiService.msg(p, "Balance could not restore " + restorationName(id) + ". No Creation Energy was spent.");
            return false;
        }
        // The profile is saved through the player's current level's KaiSavedData, the same store
        // startCooldown marks dirty.
        profile.creationEnergy -= (long) cost;
        startCooldown(p);
        KaiSavedData.get(p.m_284548_()).dirty();
        KaiService.msg(p, "Balance restored " + restorationName(id) + " for " + cost + " Creation Energy.");
        return true;
    }

    /**
     * Builds the coordinate suffix used in chat messages. Example: body at (100.7, 64, -3.2) with
     * the player at the origin gives " at (100, 64, -4), about 119 blocks from you"; coordinates
     * are floored, not rounded.
     */
    private static String location(ServerPlayer p, double x, double y, double z) {
        double dx = x - p.m_20185_();
        double dy = y - p.m_20186_();
        double dz = z - p.m_20189_();
        int blocks = (int) Math.round(Math.sqrt(dx * dx + dy * dy + dz * dz));
        return " at (" + (int) Math.floor(x) + ", " + (int) Math.floor(y) + ", "
                + (int) Math.floor(z) + "), about " + blocks + " blocks from you";
    }

    /**
     * A Formation has no entity yet, so removing it is enough; a Pending entry already has a
     * spawned planet, which is looked up and discarded so it does not stay behind uncharged.
     */
    static void cancel(ServerPlayer player) {
        FORMING.remove(DivineCharacters.key(player));
        Pending pending = PENDING.remove(DivineCharacters.key(player));
        if (pending == null) {
            return;
        }
        ServerLevel space = player.f_8924_.m_129880_(DeepSpaceTravel.SPACE);
        if (space == null) {
            return;
        }
        DeepSpacePlanetEntity planet = findPendingPlanet(space, pending);
        if (planet != null) {
            planet.m_146870_();
        }
    }

    private static final DustParticleOptions DIVINE_PINK =
            new DustParticleOptions(new Vector3f(1.0F, 0.4F, 0.72F), 1.35F);

    private static final DustParticleOptions DIVINE_WHITE =
            new DustParticleOptions(new Vector3f(1.0F, 0.96F, 1.0F), 1.05F);

    /**
     * Clamps the tier to 1..8 and multiplies it by the server's configured unit cost;
     * tierBaseCost(p, 12) costs the same as tier 8.
     */
    public static int tierBaseCost(ServerPlayer p, int tier) {
        return Math.max(1, Math.min(8, tier)) * KaiSavedData.get(p.m_284548_()).balanceTierUnitCost();
    }

    /**
     * Fixed-rate cost: tier clamped to 1..8 times 50, tripled for stars (kind 4), doubled for
     * planets, gas giants and ringed planets, and left at base for moons. Example: tier 3 planet =
     * 150 × 2 = 300; tier 4 star = 200 × 3 = 600.
     */
    public static int energyCost(int bodyKind, int tier) {
        int base = Math.max(1, Math.min(8, tier)) * 50;
        return bodyKind == 4 ? base * 3 : bodyKind == 0 || bodyKind == 3 || bodyKind == 2 ? base * 2 : base;
    }

    /**
     * Same kind rules as the fixed-rate version, but the base and both multipliers come from
     * KaiSavedData, so server settings change prices without changing this code.
     */
    public static int energyCost(ServerPlayer p, int bodyKind, int tier) {
        KaiSavedData data = KaiSavedData.get(p.m_284548_());
        int base = tierBaseCost(p, tier);
        return bodyKind == 4 ? base * data.balanceStarMultiplier()
                : bodyKind == 0 || bodyKind == 3 || bodyKind == 2 ? base * data.balancePlanetMultiplier() : base;
    }

    /**
     * Faction 0 (no inhabitants) is always accepted; any other value must be a faction
     * RestorationService accepts.
     */
    public static boolean validFaction(int f) {
        return f == 0 || RestorationService.isValidRestorationFaction(f);
    }

    public static long cooldownMillis(ServerPlayer p) {
        return KaiSavedData.get(p.m_284548_()).balanceCooldownMillis();
    }

    /**
     * Returns 0 when the cooldown is disabled (zero or negative) or the player has never used
     * Balance. Example: a 600000 ms cooldown with the last use 100000 ms ago leaves 500000 ms.
     */
    public static long cooldownRemainingMillis(ServerPlayer p) {
        long cooldown = cooldownMillis(p);
        if (cooldown <= 0L) {
            return 0L;
        }
        long last = KaiService.profile(p).lastBalanceCreationAt;
        return last <= 0L ? 0L : Math.max(0L, cooldown - (System.currentTimeMillis() - last));
    }

    /**
     * Rounds up to whole seconds so a remainder under one second still shows as "1s", and shows
     * only the two largest units. Examples: 61001 ms gives "1m 2s"; 3725000 ms gives "1h 2m";
     * negative input gives "0s".
     */
    public static String formatDuration(long ms) {
        long totalSeconds = Math.max(0L, (ms + 999L) / 1000L);
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        if (hours > 0L) {
            return hours + "h " + minutes + "m";
        }
        if (minutes > 0L) {
            return minutes + "m " + seconds + "s";
        }
        return seconds + "s";
    }

    private static boolean checkCooldown(ServerPlayer p) {
        long left = cooldownRemainingMillis(p);
        if (left <= 0L) {
            return true;
        }
        KaiService.msg(p, "Balance cannot be used again for " + formatDuration(left) + ".");
        return false;
    }

    /**
     * Uses wall-clock milliseconds, matching cooldownRemainingMillis, so the cooldown keeps
     * running while the server is stopped.
     */
    private static void startCooldown(ServerPlayer p) {
        KaiProfile profile = KaiService.profile(p);
        profile.lastBalanceCreationAt = System.currentTimeMillis();
        KaiSavedData.get(p.m_284548_()).dirty();
    }

    /**
     * Planets, ringed planets and moons can carry inhabitants; gas giants and stars cannot, and
     * attemptDesign rejects a non-zero faction for them.
     */
    public static boolean canHaveLife(int kind) {
        return kind == 0 || kind == 3 || kind == 1;
    }

    public static BalanceService.Design[] trainingPresets() {
        return new BalanceService.Design[]{
                new BalanceService.Design("T2 Moon", 1, 2, 0),
                new BalanceService.Design("T3 Peaceful Moon", 1, 3, 1),
                new BalanceService.Design("T2 Peaceful Planet", 0, 2, 1),
                new BalanceService.Design("T4 Barren Planet", 0, 4, 0),
                new BalanceService.Design("T4 Gas Giant", 2, 4, 0)};
    }

    /**
     * Only Kai in Training earn mastery bits: 1 for a moon, 2 for a planet, 4 for a gas giant;
     * ringed planets and stars add nothing.
     */
    private static void recordTrainingMastery(KaiProfile profile, int bodyKind) {
        if (profile.rank != KaiRank.TRAINING) {
            return;
        }
        if (bodyKind == 1) {
            profile.balanceMasteryMask |= 1;
        } else if (bodyKind == 0) {
            profile.balanceMasteryMask |= 2;
        } else if (bodyKind == 2) {
            profile.balanceMasteryMask |= 4;
        }
    }

    /**
     * Candidates skip the choice screen and are sent straight into a fixed T2 Moon; other ranks
     * get the design menu through KaiNetwork, which later leads back into attemptDesign.
     */
    public static void attempt(ServerPlayer p) {
        KaiProfile profile = KaiService.profile(p);
        if (!profile.rank.hasCreationEnergy()) {
            KaiService.msg(p, "Your current path has no Balance authority.");
            return;
        }
        if (!checkCooldown(p)) {
            return;
        }
        if (profile.rank == KaiRank.CANDIDATE) {
            BalanceService.attemptDesign(p, new BalanceService.Design("T2 Moon", 1, 2, 0));
            return;
        }
        KaiNetwork.openBalanceChoice(p, profile.rank);
    }

    /**
     * Validates the request, finds a sector and stores a Formation, but charges nothing; the cost
     * is deducted only when the body is finished in finishImmediate or tick.
     */
    public static void attemptDesign(ServerPlayer p, Design design) {
        KaiProfile profile = KaiService.profile(p);
        if (!profile.rank.hasCreationEnergy()) {
            return;
        }
        if (!checkCooldown(p)) {
            return;
        }
        // A candidate's design is replaced here as well as in attempt, so a client cannot send a
        // candidate any other design.
        if (profile.rank == KaiRank.CANDIDATE) {
            design = new Design("T2 Moon", 1, 2, 0);
        }
        if (design.tier() < 1 || design.tier() > 8
                || design.bodyKind() < 0 || design.bodyKind() > 4
                || !validFaction(design.faction())) {
            KaiService.msg(p, "That planetary design is invalid.");
            return;
        }
        if (!canHaveLife(design.bodyKind()) && design.faction() != 0) {
            KaiService.msg(p, "That celestial body cannot support inhabitants.");
            return;
        }
        if (PENDING.containsKey(DivineCharacters.key(p)) || FORMING.containsKey(DivineCharacters.key(p))) {
            KaiService.msg(p, "Your new world is still forming.");
            return;
        }
        if (!p.m_284548_().m_46472_().equals(DeepSpaceTravel.SPACE)) {
            KaiService.msg(p, "Balance can only form a new world while you are in deep space.");
            return;
        }
        int cost = energyCost(p, design.bodyKind(), design.tier());
        // This check is advisory; energy is checked again when the body is spawned and when it
        // completes, because it can change during formation.
        if (profile.creationEnergy < (long) cost) {
            KaiService.msg(p, "This creation requires " + cost + " Creation Energy. You have "
                    + profile.creationEnergy + ".");
            return;
        }
        ServerLevel level = p.m_284548_();
        double distance = design.bodyKind() == 4 ? STAR_TARGET_DISTANCE : PLANET_TARGET_DISTANCE;
        // Only the horizontal parts of the unit look vector are used, so looking up or down
        // shortens the horizontal reach. At a 60° pitch a planet's target lies 48 blocks ahead
        // instead of 96.
        double targetX = p.m_20185_() + p.m_20154_().f_82479_ * distance;
        double targetZ = p.m_20189_() + p.m_20154_().f_82481_ * distance;
        var slot = findNativeBodySlot(level, targetX, targetZ);
        if (slot == null) {
            KaiService.msg(p, "Balance could not find a stable Ultra galaxy sector for that T"
                    + design.tier() + " " + bodyLabel(design.bodyKind()) + ".");
            return;
        }
        long id = slot.id();
        long seed = slot.seed();
        double x = slot.x();
        double y = slot.y();
        double z = slot.z();
        // Folds the 64-bit seed into an int with seed ^ (seed >>> 32), then floorMod keeps the
        // palette in 0..5 even when that int is negative.
        int palette = Math.floorMod((int) (seed ^ seed >>> 32), 6);
        // The 140-block box around the chosen position guards against overlapping an existing
        // planet entity; beginBody repeats the same test when the countdown ends.
        AABB area = new AABB(x - 140.0, y - 140.0, z - 140.0, x + 140.0, y + 140.0, z + 140.0);
        if (!level.m_45976_(DeepSpacePlanetEntity.class, area).isEmpty()) {
            KaiService.msg(p, "The cosmic space ahead is too crowded to form a stable world.");
            return;
        }
        int formationTicks = formationTicks(design.bodyKind());
        FORMING.put(DivineCharacters.key(p), new Formation(id, seed, x, y, z, design.bodyKind(), palette,
                design.tier(), design.faction(), cost, formationTicks, formationTicks, design.name()));
        LOG.info("Balance slot chosen for {} (body {}): sector id {} at ({}, {}, {}); player at ({}, {}, {})",
                design.name(), id, id, x, y, z, p.m_20185_(), p.m_20186_(), p.m_20189_());
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 0.85F, 0.75F);
        double dx = x - p.m_20185_();
        double dy = y - p.m_20186_();
        double dz = z - p.m_20189_();
        int blocks = (int) Math.round(Math.sqrt(dx * dx + dy * dy + dz * dz));
        // Sectors near the home system are often taken, so a far slot is expected; above 800
        // blocks the player is pointed to the goto command.
        String hint = blocks > 800 ? " The home reserve protects nearby space, so it forms far from you — use /kai balancegoto to travel there once it has formed." : "";
        KaiService.msg(p, "Balance gathers divine energy to form a " + design.name()
                + ". Cost on completion: " + cost + " Creation Energy." + location(p, x, y, z) + "." + hint);
    }

    /**
     * Returns 1 on success and 0 on refusal. The "last world" is the final record in
     * balancePlanets' iteration order.
     */
    public static int gotoLastWorld(ServerPlayer p) {
        if (!p.m_284548_().m_46472_().equals(DeepSpaceTravel.SPACE)) {
            KaiService.msg(p, "You must be in deep space to travel to a Balance world.");
            return 0;
        }
        BalancePlanetRecord latest = null;
        for (BalancePlanetRecord entry : KaiSavedData.get(p.m_284548_()).balancePlanets()) {
            latest = entry;
        }
        if (latest == null) {
            KaiService.msg(p, "You have not formed a world with Balance yet.");
            return 0;
        }
        ServerLevel space = p.f_8924_.m_129880_(DeepSpaceTravel.SPACE);
        if (space == null) {
            KaiService.msg(p, "The deep-space dimension is unavailable.");
            return 0;
        }
        double x = latest.x();
        double y = latest.y();
        double z = latest.z();
        DeepSpacePlanetEntity planet = null;
        try {
            // Loading the chunk that holds the recorded position makes the entity search able to
            // find the planet if it is in that chunk.
            BlockPos pos = BlockPos.m_274561_(x, y, z);
            space.m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
            AABB search = new AABB(x - 64.0, y - 64.0, z - 64.0, x + 64.0, y + 64.0, z + 64.0);
            for (DeepSpacePlanetEntity candidate : space.m_45976_(DeepSpacePlanetEntity.class, search)) {
                if (candidate.getPlanetId() == latest.id()) {
                    planet = candidate;
                    break;
                }
            }
        } catch (Throwable ignored) {
        }
        // Lands the player on the +X side, 60 blocks beyond the planet's visual radius, or 140
        // blocks out when the entity was not found, so the player does not arrive inside the body.
        double standoff = planet != null ? planet.getVisualRadius() + 60.0 : 140.0;
        double tx = x + standoff;
        double ty = y;
        double tz = z;
        p.m_8999_(space, tx, ty, tz, p.m_146908_(), p.m_146909_());
        LOG.info("Balance goto: body {} teleported to ({}, {}, {}) entity {}",
                latest.id(), tx, ty, tz, planet == null ? "not found" : planet.m_20148_());
        // This runs after the teleport, so the distance shown is measured from the arrival point,
        // roughly the standoff.
        KaiService.msg(p, "You travel to your Balance world" + location(p, x, y, z) + ".");
        return 1;
    }

    /**
     * Completes a body that has no landable surface, with no Pending stage. On success it mirrors
     * the surface path in tick: register with Ultra, sync the map, charge, record the body, start
     * the cooldown and queue verification.
     */
    private static void finishImmediate(ServerPlayer p, DeepSpacePlanetEntity planet, long id, long seed, double x,
                                        double y, double z, BalanceService.Design design, int palette) {
        KaiProfile profile = KaiService.profile(p);
        // If energy fell below the cost during the countdown, the already-spawned entity is
        // discarded rather than left behind uncharged.
        if (profile.creationEnergy < energyCost(p, design.bodyKind(), design.tier())) {
            planet.m_146870_();
            KaiService.msg(p, "You no longer have the Creation Energy needed to stabilize the world.");
            return;
        }
        registerWithUltra(p.m_284548_(), id, seed, x, y, z, design.bodyKind(), palette, design.tier());
        syncBalanceMap(p);
        int cost = energyCost(p, design.bodyKind(), design.tier());
        profile.creationEnergy -= (long) cost;
        if (profile.rank == KaiRank.CANDIDATE) {
            // A candidate who completes Balance has the trial counter set to the configured
            // requirement.
            profile.balanceTrial = KaiSavedData.get(p.m_284548_()).candidateBalanceReq();
        }
        recordTrainingMastery(profile, design.bodyKind());
        KaiSavedData data = KaiSavedData.get(p.m_284548_());
        BalancePlanetRecord body = new BalancePlanetRecord(id, seed, x, y, z, design.bodyKind(), palette);
        data.rememberBalancePlanet(body);
        data.dirty();
        KaiLedgerService.created(p, body, design.faction());
        startCooldown(p);
        KaiService.recordSupremeDuty(p, "balance");
        VERIFY.put(planet.m_20148_(), new Verify(planet.m_20148_(), id, x, y, z, p.m_284548_().m_46467_() + 60L));
        LOG.info("Balance formed {} (body {}) entity {}{} immediate path",
                design.name(), id, planet.m_20148_(), location(p, x, y, z));
        KaiService.msg(p, "Balance succeeded. A " + design.name() + " has formed" + location(p, x, y, z)
                + " for " + cost + " Creation Energy.");
    }

    /**
     * Three jobs run in order: due verifications are logged for every queued body, then an active
     * Formation is advanced, and only when there is no Formation is a Pending surface polled.
     */
    public static void tick(ServerPlayer p) {
        if (!VERIFY.isEmpty()) {
            ServerLevel vspace = p.f_8924_.m_129880_(DeepSpaceTravel.SPACE);
            if (vspace != null) {
                long now = vspace.m_46467_();
                for (Verify verify : VERIFY.values()) {
                    if (verify.dueAt() > now) {
                        continue;
                    }
                    // The entry is removed before the lookup, so each body is checked exactly
                    // once, whether or not it is found.
                    VERIFY.remove(verify.entity());
                    Entity found = findVerifyPlanet(vspace, verify);
                    if (found instanceof DeepSpacePlanetEntity planet && planet.m_6084_()) {
                        LOG.info("Balance verification: body {} entity {} still alive at ({}, {}, {})",
                                verify.bodyId(), verify.entity(), planet.m_20185_(), planet.m_20186_(), planet.m_20189_());
                        continue;
                    }
                    LOG.warn("Balance verification FAILED: body {} entity {} is {} after formation at ({}, {}, {})",
                            verify.bodyId(), verify.entity(), found == null ? "missing" : "not alive (" + found + ")",
                            verify.x(), verify.y(), verify.z());
                }
            }
        }
        // The return after tickFormation keeps a Pending entry created by beginBody from being
        // polled in the same tick.
        Formation formation = FORMING.get(DivineCharacters.key(p));
        if (formation != null) {
            tickFormation(p, formation);
            return;
        }
        Pending pending = PENDING.get(DivineCharacters.key(p));
        if (pending == null) {
            return;
        }
        ServerLevel space = p.f_8924_.m_129880_(DeepSpaceTravel.SPACE);
        ServerLevel surface = p.f_8924_.m_129880_(DeepSpaceTravel.PLANET_SURFACE);
        if (space == null || surface == null) {
            fail(p, pending, space, "The new world's dimensions became unavailable.");
            return;
        }
        DeepSpacePlanetEntity planet = findPendingPlanet(space, pending);
        if (planet == null) {
            // Measured in the deep-space level's game time since beginBody stored startedAt. 2400
            // ticks is two minutes at the standard 20 ticks per second.
            if (space.m_46467_() - pending.startedAt() > TIMEOUT_TICKS) {
                fail(p, pending, space, "The forming world could not be found before the stabilization timeout.");
            }
            return;
        }
        // Surface generation is advanced only on every tenth player tick, which spreads its cost
        // out; the completion check below still runs on every tick.
        if (p.f_19797_ % 10 == 0) {
            try {
                DeepSpacePlanetBuilder.ensureGenerated(surface, planet);
            } catch (Throwable ex) {
                ex.printStackTrace();
                fail(p, pending, space, "The new world's surface failed while forming.");
                return;
            }
        }
        // Completion is detected from the surface's saved flag rather than from the builder call,
        // so a surface finished by any means counts.
        if (SpaceSavedData.get(surface).isSurfaceGenerated(pending.planetId())) {
            PENDING.remove(DivineCharacters.key(p));
            KaiProfile profile = KaiService.profile(p);
            // The Pending entry is already removed, so an energy shortfall here ends the attempt;
            // the planet is discarded and nothing is charged.
            if (profile.creationEnergy < pending.cost()) {
                planet.m_146870_();
                KaiService.msg(p, "You no longer have the Creation Energy needed to stabilize the world.");
                return;
            }
            registerWithUltra(space, pending.planetId(), pending.seed(), pending.x(), pending.y(), pending.z(),
                    pending.bodyKind(), pending.palette(), pending.tier());
            syncBalanceMap(p);
            profile.creationEnergy -= pending.cost();
            if (profile.rank == KaiRank.CANDIDATE) {
                profile.balanceTrial = KaiSavedData.get(p.m_284548_()).candidateBalanceReq();
            }
            recordTrainingMastery(profile, pending.bodyKind());
            KaiSavedData data = KaiSavedData.get(p.m_284548_());
            BalancePlanetRecord body = new BalancePlanetRecord(pending.planetId(), pending.seed(), pending.x(), pending.y(),
                    pending.z(), pending.bodyKind(), pending.palette());
            data.rememberBalancePlanet(body);
            // Only a body with inhabitants is preserved under its faction, and every client is
            // then sent the updated restored-planet list.
            if (pending.faction() != 0) {
                data.preservePlanet(pending.planetId(), pending.faction());
                KaiNetwork.broadcastRestoredPlanets(p.m_284548_());
            }
            data.dirty();
            KaiLedgerService.created(p, body, pending.faction());
            startCooldown(p);
            KaiService.recordSupremeDuty(p, "balance");
            finalBurst(p, pending.x(), pending.y(), pending.z(), pending.bodyKind());
            VERIFY.put(planet.m_20148_(), new Verify(planet.m_20148_(), pending.planetId(), pending.x(), pending.y(),
                    pending.z(), space.m_46467_() + 60L));
            LOG.info("Balance formed T{} {} (body {}) entity {}{} surface path",
                    pending.tier(), bodyLabel(pending.bodyKind()), pending.planetId(), planet.m_20148_(),
                    location(p, pending.x(), pending.y(), pending.z()));
            KaiService.msg(p, "Balance succeeded. Your T" + pending.tier() + " " + bodyLabel(pending.bodyKind())
                    + " has formed" + location(p, pending.x(), pending.y(), pending.z())
                    + " for " + pending.cost() + " Creation Energy."
                    + (pending.faction() != 0 ? " Life has been seeded upon it." : ""));
        } else if (space.m_46467_() - pending.startedAt() > TIMEOUT_TICKS) {
            fail(p, pending, space, "The new world's surface took too long to form.");
        }
    }

    /**
     * Loads the body's chunk, then tries a direct UUID lookup; if that fails it scans a 32-block
     * box around the recorded position. Unlike findPendingPlanet, it returns an entity even when
     * it is not alive, so the caller can log its state.
     */
    private static Entity findVerifyPlanet(ServerLevel space, Verify verify) {
        BlockPos pos = BlockPos.m_274561_(verify.x(), verify.y(), verify.z());
        space.m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        Entity byId = space.m_8791_(verify.entity());
        if (byId != null) {
            return byId;
        }
        AABB search = new AABB(verify.x() - 16.0, verify.y() - 16.0, verify.z() - 16.0,
                verify.x() + 16.0, verify.y() + 16.0, verify.z() + 16.0);
        for (DeepSpacePlanetEntity candidate : space.m_45976_(DeepSpacePlanetEntity.class, search)) {
            if (candidate.m_20148_().equals(verify.entity())) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Returns the planet only if it is found and alive; null makes tick wait for the timeout
     * rather than fail at once.
     */
    private static DeepSpacePlanetEntity findPendingPlanet(ServerLevel space, Pending pending) {
        BlockPos pos = BlockPos.m_274561_(pending.x(), pending.y(), pending.z());
        space.m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        Entity byId = space.m_8791_(pending.planetEntity());
        if (byId instanceof DeepSpacePlanetEntity planet && planet.m_6084_()) {
            return planet;
        }
        AABB search = new AABB(pending.x() - 16.0, pending.y() - 16.0, pending.z() - 16.0,
                pending.x() + 16.0, pending.y() + 16.0, pending.z() + 16.0);
        for (DeepSpacePlanetEntity candidate : space.m_45976_(DeepSpacePlanetEntity.class, search)) {
            if (candidate.m_20148_().equals(pending.planetEntity())) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Leaving deep space cancels the ritual at once; since nothing has been charged or spawned
     * yet, removing the Formation is the only cleanup needed.
     */
    private static void tickFormation(ServerPlayer p, Formation formation) {
        if (!p.m_284548_().m_46472_().equals(DeepSpaceTravel.SPACE)) {
            FORMING.remove(DivineCharacters.key(p));
            KaiService.msg(p, "Balance dispersed when you left deep space. No Creation Energy was spent.");
            return;
        }
        // Example with 120 total ticks: the first call leaves 119 (progress about 0.008) and the
        // last leaves 0 (progress 1.0); particles appear on even counts only.
        int left = formation.ticks() - 1;
        double progress = 1.0 - (double) left / (double) formation.totalTicks();
        if ((left & 1) == 0) {
            formationParticles(p, formation, progress);
        }
        if (left > 0) {
            // Formation is an immutable record, so the new count is stored as a replacement entry.
            FORMING.put(DivineCharacters.key(p), new Formation(formation.planetId(), formation.seed(),
                    formation.x(), formation.y(), formation.z(), formation.bodyKind(), formation.palette(),
                    formation.tier(), formation.faction(), formation.cost(), left, formation.totalTicks(), formation.name()));
            return;
        }
        FORMING.remove(DivineCharacters.key(p));
        beginBody(p, formation);
    }

    /**
     * Energy and crowding are checked again because either may have changed during the countdown;
     * each refusal here happens before anything is spawned or charged.
     */
    private static void beginBody(ServerPlayer p, Formation formation) {
        KaiProfile profile = KaiService.profile(p);
        if (profile.creationEnergy < formation.cost()) {
            KaiService.msg(p, "You no longer have the Creation Energy needed to stabilize the world.");
            return;
        }
        ServerLevel level = p.m_284548_();
        AABB area = new AABB(formation.x() - 140, formation.y() - 140, formation.z() - 140,
                formation.x() + 140, formation.y() + 140, formation.z() + 140);
        if (!level.m_45976_(DeepSpacePlanetEntity.class, area).isEmpty()) {
            KaiService.msg(p, "The cosmic space ahead became too crowded. No Creation Energy was spent.");
            return;
        }
        DeepSpacePlanetEntity planet = DeepSpaceEntities.PLANET.get().m_20615_(level);
        if (planet == null) {
            KaiService.msg(p, "The new world could not take form. No Creation Energy was spent.");
            return;
        }
        // The tier is passed twice, and the second copy is raised to at least 1.
        planet.configure(formation.planetId(), formation.seed(), formation.tier(), formation.palette(),
                Math.max(1, formation.tier()), formation.bodyKind());
        planet.m_6034_(formation.x(), formation.y(), formation.z());
        if (!level.m_7967_(planet)) {
            KaiService.msg(p, "The new world could not stabilize. No Creation Energy was spent.");
            return;
        }
        LOG.info("Balance spawned planet entity {} for body {} at ({}, {}, {}) canLand={}",
                planet.m_20148_(), formation.planetId(), formation.x(), formation.y(), formation.z(), planet.canLand());
        // A body that cannot be landed on has no surface to wait for and finishes at once; the
        // burst is shown only if finishImmediate did not discard the planet for lack of energy.
        if (!planet.canLand()) {
            finishImmediate(p, planet, formation.planetId(), formation.seed(), formation.x(), formation.y(),
                    formation.z(), new BalanceService.Design(formation.name(), formation.bodyKind(),
                            formation.tier(), formation.faction()), formation.palette());
            if (planet.m_6084_()) {
                finalBurst(p, formation.x(), formation.y(), formation.z(), formation.bodyKind());
            }
            return;
        }
        ServerLevel surface = level.m_7654_().m_129880_(DeepSpaceTravel.PLANET_SURFACE);
        if (surface == null) {
            planet.m_146870_();
            KaiService.msg(p, "The planetary surface dimension is unavailable. No Creation Energy was spent.");
            return;
        }
        // The first ensureGenerated call starts surface generation right away; later calls come
        // from tick every ten player ticks until the surface is flagged as generated.
        try {
            DeepSpacePlanetBuilder.ensureGenerated(surface, planet);
            PENDING.put(DivineCharacters.key(p), new Pending(planet.m_20148_(), formation.planetId(), formation.seed(),
                    formation.x(), formation.y(), formation.z(), formation.bodyKind(), formation.palette(),
                    formation.tier(), formation.faction(), formation.cost(), level.m_46467_()));
            KaiService.msg(p, "The celestial body has taken shape. Its surface is now stabilizing...");
        } catch (Throwable ex) {
            planet.m_146870_();
            ex.printStackTrace();
            KaiService.msg(p, "The new world's surface could not begin forming. No Creation Energy was spent.");
        }
    }

    /**
     * Countdown length in tick calls: 160 for a star, 140 for a gas giant, 130 for a ringed
     * planet, 120 for a planet and 90 for a moon or any other kind.
     */
    private static int formationTicks(int kind) {
        return kind == 4 ? 160 : kind == 2 ? 140 : kind == 3 ? 130 : kind == 0 ? 120 : 90;
    }

    /**
     * Particle counts and ring size grow with the body's scale and with progress. For a star
     * (scale 20): 24 pink and 12 white particles per burst, and a ring radius of 1.5 + progress ×
     * 5.7, which reaches 7.2 at the end.
     */
    private static void formationParticles(ServerPlayer p, Formation formation, double progress) {
        double intensity = ritualScale(formation.bodyKind());
        double px = p.m_20185_();
        double py = p.m_20186_() + 1.0;
        double pz = p.m_20189_();
        double ringRadius = 1.5 + progress * (2.5 + intensity * 0.16);
        forceParticles(p, DIVINE_PINK, px, py, pz, 10 + (int) (intensity * 0.7),
                1.0 + progress * 1.8, 0.9 + progress * 1.3, 1.0 + progress * 1.8, 0.015);
        forceParticles(p, DIVINE_WHITE, px, py + 0.4, pz, 5 + (int) (intensity * 0.35),
                0.75 + progress, 1.0 + progress, 0.75 + progress, 0.008);
        // (int)(progress × 32) steps through 0..32, so the lower ring shows on every third step
        // and the upper ring on every fifth; while a step lasts, the ring repeats on each call.
        if ((int) (progress * 32.0) % 3 == 0) {
            ring(p, px, py - 0.8, pz, ringRadius, DIVINE_PINK, 44);
        }
        if ((int) (progress * 32.0) % 5 == 0) {
            ring(p, px, py + 0.25, pz, Math.max(1.2, ringRadius * 0.72), DIVINE_WHITE, 36);
        }
        if (formation.bodyKind() == 3) {
            ring(p, px, py + 0.45, pz, ringRadius * 1.15, DIVINE_PINK, 52);
        }
        if (formation.bodyKind() == 2) {
            forceParticles(p, ParticleTypes.f_123760_, px, py, pz, 6,
                    1.5 + progress * 1.5, 1.2, 1.5 + progress * 1.5, 0.03);
        }
        if (formation.bodyKind() == 4) {
            forceParticles(p, ParticleTypes.f_123744_, px, py, pz, 9,
                    1.3 + progress * 1.8, 1.1 + progress, 1.3 + progress * 1.8, 0.025);
            forceParticles(p, ParticleTypes.f_123810_, px, py + 0.5, pz, 5,
                    1.2 + progress, 1.1, 1.2 + progress, 0.015);
        }
    }

    private static double ritualScale(int kind) {
        return kind == 4 ? 20.0 : kind == 2 ? 15.0 : kind == 3 ? 11.0 : kind == 0 ? 9.0 : 6.0;
    }

    private static double bodyScale(int kind) {
        return kind == 4 ? 20.0 : kind == 2 ? 15.0 : kind == 3 ? 11.0 : kind == 0 ? 9.0 : 6.0;
    }

    /**
     * Most of the burst centres on the player so it is visible wherever they stand; one white puff
     * marks the body itself, with spread r × 0.12 but at least 1 (a star gives 2.4, a moon 1.0).
     */
    private static void finalBurst(ServerPlayer p, double x, double y, double z, int kind) {
        double r = bodyScale(kind);
        double px = p.m_20185_();
        double py = p.m_20186_() + 1.0;
        double pz = p.m_20189_();
        forceParticles(p, DIVINE_PINK, px, py, pz, 75, 3.2, 2.2, 3.2, 0.09);
        forceParticles(p, ParticleTypes.f_123810_, px, py, pz, 45, 2.5, 2.0, 2.5, 0.06);
        ring(p, px, py - 0.8, pz, 5.5, DIVINE_PINK, 64);
        if (kind == 4) {
            forceParticles(p, ParticleTypes.f_123744_, px, py, pz, 45, 2.8, 2.0, 2.8, 0.06);
        }
        forceParticles(p, DIVINE_WHITE, x, y, z, 10, Math.max(1.0, r * 0.12), Math.max(1.0, r * 0.12), Math.max(1.0, r * 0.12), 0.02);
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_11860_, SoundSource.PLAYERS, 0.9F, 1.15F);
    }

    /**
     * Places points evenly around a horizontal circle at angles 2πi/points, one particle per
     * point.
     */
    private static void ring(ServerPlayer p, double x, double y, double z, double radius, ParticleOptions particle, int points) {
        for (int i = 0; i < points; i++) {
            double a = Math.PI * 2.0 * i / points;
            forceParticles(p, particle, x + Math.cos(a) * radius, y, z + Math.sin(a) * radius, 1, 0.03, 0.03, 0.03, 0.0);
        }
    }

    /**
     * Sends the particles to this player only, with the long-distance flag set so they still show
     * far from the player.
     */
    private static void forceParticles(ServerPlayer p, ParticleOptions particle, double x, double y, double z,
                                       int count, double dx, double dy, double dz, double speed) {
        p.m_284548_().m_8624_(p, particle, true, x, y, z, count, dx, dy, dz, speed);
    }

    /**
     * Shared failure path for the Pending stage. It removes the entry and discards the spawned
     * entity if it can still be found by UUID; space may be null when the dimension is gone, and
     * then the entity is left alone.
     */
    private static void fail(ServerPlayer p, Pending pending, ServerLevel space, String reason) {
        PENDING.remove(DivineCharacters.key(p));
        if (space != null) {
            Entity entity = space.m_8791_(pending.planetEntity());
            if (entity != null) {
                entity.m_146870_();
            }
        }
        KaiService.msg(p, reason + " No Creation Energy was spent.");
    }

    private record NativeBody(long id, long seed, double x, double y, double z) {
    }

    // Searches square rings of 256-block sectors around the target for a vacant, open sector with no planets nearby.
    private static NativeBody findNativeBodySlot(ServerLevel level, double targetX, double targetZ) {
        SpaceSavedData ultra = SpaceSavedData.get(level);
        int baseX = (int) Math.floor(targetX / 256.0);
        int baseZ = (int) Math.floor(targetZ / 256.0);
        long worldSeed = level.m_7328_();
        for (int radius = 0; radius <= MAX_SLOT_SEARCH_RADIUS; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (radius > 0 && Math.abs(dx) != radius && Math.abs(dz) != radius) {
                        continue;
                    }
                    int sx = baseX + dx;
                    int sz = baseZ + dz;
                    long id = nativeSlotId(worldSeed, sx, sz);
                    long seed = BodyIds.mix64(id);
                    // A sector is treated as claimed when it already has a stored layout or a
                    // name; claimed sectors are skipped.
                    if (ultra.bodyLayout(id) != null || !ultra.getPlanetName(id).isEmpty()) {
                        continue;
                    }
                    double x = GalaxyFill.candidateX(sx, seed);
                    double y = GalaxyFill.candidateY(seed);
                    double z = GalaxyFill.candidateZ(sz, seed);
                    if (!GalaxyFill.openSector(worldSeed, sx, sz, seed)) {
                        continue;
                    }
                    // Uses a 150-block box, larger than the 140-block crowding checks in
                    // attemptDesign and beginBody, so a slot chosen here should pass them unless
                    // something moves in during the countdown.
                    AABB area = new AABB(x - 150.0, y - 150.0, z - 150.0, x + 150.0, y + 150.0, z + 150.0);
                    if (!level.m_45976_(DeepSpacePlanetEntity.class, area).isEmpty()) {
                        continue;
                    }
                    return new NativeBody(id, seed, x, y, z);
                }
            }
        }
        return null;
    }

    // The body id Balance claims for a sector: the same sector id GalaxyFill uses.
    static long nativeSlotId(long worldSeed, int sx, int sz) {
        return GalaxyFill.sectorId(worldSeed, sx, sz);
    }

    /**
     * Sends this player every galaxy body within 16000 blocks of their position, so a newly formed
     * body appears on their map.
     */
    private static void syncBalanceMap(ServerPlayer player) {
        ServerLevel space = player.f_8924_.m_129880_(DeepSpaceTravel.SPACE);
        if (space != null) {
            DeepSpaceNetwork.syncLandmarks(player,
                    GalaxySync.galaxyBodies(space, player.m_20182_(), 16000.0));
        }
    }

    // Records the new body in Ultra's saved data: clears any destroyed flag, stores its layout and charts it.
    private static void registerWithUltra(ServerLevel level, long id, long seed, double x, double y, double z,
                                          int kind, int palette, int tier) {
        // SpaceSavedData is fetched from the level passed in: the player's current level from
        // finishImmediate and the deep-space level from tick.
        SpaceSavedData ultra = SpaceSavedData.get(level);
        ultra.restorePlanet(id);
        ultra.rememberBodyLayout(id, kind, palette);
        ultra.chart(id, seed, x, y, z, kind, palette, tier);
        ultra.m_77762_();
    }

    /**
     * Kind 0 and any value outside 1..4 both read as "Planet".
     */
    public static String bodyLabel(int kind) {
        return kind == 1 ? "Moon" : kind == 2 ? "Gas Giant" : kind == 3 ? "Ringed Planet" : kind == 4 ? "Star"
                : "Planet";
    }
}
