/*
 * Persists the mod's per-character profiles, restored and balance planet records, a creation
 * blacklist and a large set of tunable settings as one SavedData record, fetched through get and
 * written back after a mutator marks it dirty. Profiles live in two maps: a live map keyed by
 * character id and a legacy quarantine keyed by account id. On load, route sorts incoming rows
 * between the two maps. The player-facing profile and resetProfile calls first move any
 * quarantined or account-keyed row onto a character id through rekeyLegacy, and only then touch
 * the live map. Settings change through setConfig or resetConfig. load tolerates older records by
 * reading settings in groups gated on a marker key and falling back to built-in defaults.
 */
package com.alviren.kaipath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

public final class KaiSavedData extends SavedData {
    /**
     * Storage name passed to the level's data storage; a different name would find no saved file
     * and start a fresh, empty record.
     */
    private static final String NAME = "kaipath_roles";

    /**
     * Ids of restored planets in insertion order; preservePlanet writes this set and
     * restoredFactions together, and ids saved under the older PreservedPlanets key also land here
     * on load.
     */
    private final Set<Long> restoredPlanets = new LinkedHashSet<>();
    /**
     * Keyed by each record's own id(), so remembering a planet whose id is already present
     * replaces the old record.
     */
    private final Map<Long, BalancePlanetRecord> balancePlanets = new LinkedHashMap<>();
    /**
     * Faction number per restored planet id; preservePlanet without a faction argument stores 1.
     */
    private final Map<Long, Integer> restoredFactions = new LinkedHashMap<>();
    /**
     * A set, so adding an id that is already present changes nothing and blacklistCreation reports
     * false.
     */
    private final Set<String> creationBlacklist = new LinkedHashSet<>();
    /**
     * Thirty minutes in milliseconds (30 × 60 × 1000 = 1,800,000); both the setter and load floor
     * it at zero.
     */
    private long balanceCooldownMillis = 30L * 60L * 1000L;
    /**
     * The defaults from here down appear three times: in these initializers, in resetConfig, and
     * as explicit fallbacks in load. Changing one default means changing all three, or a reset or
     * an old save will give a different value.
     */
    private int candidateEnergyCap = 100;
    private int trainingEnergyCap = 500;
    private int supremeEnergyCap = 2000;
    private int maxCandidates = 5;
    private int creationTpMultiplier = 100;
    private int candidateCreationReq = 25;
    private int candidateRestorationReq = 3;
    private int candidateBalanceReq = 1;
    private int masteryHp1 = 40;
    private int masteryHp2 = 80;
    private int masteryHp3 = 120;
    private int candidateRegen = 1;
    private int trainingRegen = 2;
    private int supremeRegen = 5;
    private int regenIntervalSeconds = 30;
    private int restorationEnergyCost = 75;
    private int balanceTierUnitCost = 50;
    private int balancePlanetMultiplier = 2;
    private int balanceStarMultiplier = 3;
    private int supremeDutyHours = 36;
    private int supremeDutyCreation = 10;
    private int supremeDutyRestoration = 3;
    private int supremeDutyBalance = 1;
    private boolean supremeDutiesEnabled = true;
    private boolean kaiDestroyerExclusivity = true;
    private boolean divineLinkEnabled = true;
    private boolean lifeLinkEnabled = true;
    private boolean sharedFateDemotion = true;
    private boolean sharedFateBoosts = true;
    private int divineBondRadius = 48;
    private int sharedFateThreshold = 75;
    private int bondCreation = 1;
    private int bondRestoration = 3;
    private int bondBalance = 5;
    private int bondDestroyerHakai = 3;
    private int sharedEnergyRegenPercent = 25;
    private int sharedEnergyPoolPercent = 25;
    /**
     * Three-bit masks: setConfig and load both keep only the low three bits, so 7 (0b111) has
     * every bit set.
     */
    private int restorationMasteryMask = 7;
    private int balanceMasteryMask = 7;
    private boolean oldKaiFirstSupreme = true;
    private boolean kaiRankNameplates = true;
    private boolean creationTpRewards = true;
    private int divinePotentialDrainPerSecond = 10;
    private boolean divinePotentialBlockRegen = true;
    private boolean kaiKaiGroupEnabled = true;
    private int kaiKaiGroupRadius = 5;
    private boolean kaiKaiXyzEnabled = true;
    private boolean kaiKaiPlayerEnabled = true;
    private boolean kaiKaiSavedEnabled = true;
    private int kaiKaiXyzCooldownSeconds = 120;
    private int kaiKaiXyzMaxRange = 500;
    private boolean kaiKaiEnabled = true;
    private boolean divinePotentialEnabled = true;
    private boolean divinePotentialRequiresPU = true;
    private int kaiKaiRangePerLevel = 10000;
    private int divinePotentialDamage = 20;
    private int divinePotentialReduction = 10;
    private int unboundDamage = 35;
    private int unboundReduction = 20;
    private boolean divineHealEnabled = true;
    private int divineHealCost = 100;
    private int divineHealCooldownSeconds = 300;
    private int divineHealPercent = 40;
    private int divineHealRegenSeconds = 8;
    /**
     * Owner flags default to off except ownerMeditationChargeKi. load gives the first three false
     * and the last true when their keys are absent.
     */
    private boolean ownerInstantTrials = false;
    private boolean ownerFreeCreation = false;
    private boolean ownerNoHealCooldown = false;
    private boolean ownerMeditationChargeKi = true;
    /** Active characters: one profile per character id. */
    private final Map<UUID, KaiProfile> profiles = new LinkedHashMap<>();
    /** Quarantined legacy rows (account id → profile). */
    private final Map<UUID, KaiProfile> legacy = new LinkedHashMap<>();

    /**
     * Looks the record up through the server's root level rather than the level passed in, so
     * callers in any dimension reach the same storage. The storage builds the record with load
     * when a saved copy exists, and with the no-argument constructor otherwise.
     */
    public static KaiSavedData get(ServerLevel level) {
        ServerLevel root = level.m_7654_().m_129783_();
        KaiSavedData data = root.m_8895_().m_164861_(KaiSavedData::load, KaiSavedData::new, NAME);
        // Re-pushes the restored sets to RestorationService on every fetch, not only at load, so
        // the service is handed the current sets each time a caller gets the record.
        RestorationService.syncRestored(data.restoredPlanets, data.restoredFactions);
        return data;
    }

    /** Every known profile: confirmed characters plus legacy rows. */
    public Collection<KaiProfile> profiles() {
        // Copies into a fresh list, so the result is a snapshot: live rows first in insertion
        // order, then legacy rows. Later map changes don't show up in it, and a live key equal to
        // a legacy key yields two entries.
        List<KaiProfile> all = new ArrayList<>(profiles.values());
        all.addAll(legacy.values());
        return Collections.unmodifiableCollection(all);
    }

    /** True while any legacy quarantine row remains. */
    public boolean hasLegacyAccountRows() {
        return !legacy.isEmpty();
    }

    /** The legacy quarantine row for an account id, or null. */
    public KaiProfile legacyAccountRow(UUID account) {
        return legacy.get(account);
    }

    /**
     * Resolves the player's character key and account id, runs the legacy migration, then returns
     * the live row for the key, creating one bound to the account when missing. Because the
     * migration may move a row onto the last-played character rather than this key, the row
     * returned can still be a fresh one.
     */
    public KaiProfile profile(ServerPlayer player) {
        UUID key = DivineCharacters.key(player);
        UUID account = DivineCharacters.account(player);
        rekeyLegacy(server(player.m_284548_()), account, key);
        KaiProfile row = profiles.get(key);
        if (row == null) {
            row = new KaiProfile(key, account);
            profiles.put(key, row);
            m_77762_();
        } else if (row.account == null) {
            row.account = account;
            m_77762_();
        }
        return row;
    }

    /** Raw character-keyed profile (no account binding); created when missing. */
    public KaiProfile profile(UUID id) {
        // Unlike profile(ServerPlayer), this skips the legacy migration and leaves account unset,
        // so a row created here stays unbound until a player lookup binds it.
        KaiProfile row = profiles.get(id);
        if (row == null) {
            row = new KaiProfile(id);
            profiles.put(id, row);
            m_77762_();
        }
        return row;
    }

    /**
     * Replaces the live row outright with a fresh unbound profile and marks it dirty; any legacy
     * row stored under the same id is left as it is.
     */
    public void resetProfile(UUID id) {
        profiles.put(id, new KaiProfile(id));
        m_77762_();
    }

    /**
     * Runs the same migration as profile(ServerPlayer) before overwriting. A quarantined row moved
     * onto this key is therefore discarded by the put below, while a row moved to a different
     * last-played character survives there.
     */
    public void resetProfile(ServerPlayer player) {
        UUID key = DivineCharacters.key(player);
        UUID account = DivineCharacters.account(player);
        rekeyLegacy(server(player.m_284548_()), account, key);
        profiles.put(key, new KaiProfile(key, account));
        m_77762_();
    }

    /**
     * Moves an account-keyed record onto the account's last-played character
     * (or the requester's key when none is known): the legacy quarantine entry
     * if present, else a live row still keyed by the account id. Re-stamps
     * Player/Account and binds the account.
     */
    private void rekeyLegacy(MinecraftServer server, UUID account, UUID requesterKey) {
        // Two kinds of source row qualify for migration. The first is a quarantined row under the
        // account id. The second is a live row whose key and bound account are both the account
        // id, and whose key differs from the requester's key. Example: for account A and requester
        // key K, with legacy[A] present and last-played character L known, the row is saved,
        // re-stamped with Player=L and Account=A, rebuilt and stored as profiles[L]. With no
        // last-played character, it goes to K.
        UUID seedKey = account;
        KaiProfile seed = legacy.get(seedKey);
        UUID adopted = null;
        if (seed == null) {
            KaiProfile configured = profiles.get(seedKey);
            // When the requester's own key is the account id, the row already sits where the
            // lookup reads it, so it is not adopted.
            if (configured != null && configured.account != null && configured.account.equals(seedKey)
                && !seedKey.equals(requesterKey)) {
                adopted = seedKey;
            }
        }
        if (seed != null) legacy.remove(seedKey);
        // Nothing to migrate: most lookups return here with no change and no dirty mark.
        if (seed == null && adopted == null) return;
        UUID target = requesterKey;
        Optional<UUID> lastPlayed = DivineCharacters.lastPlayedCharacter(server, account);
        if (lastPlayed.isPresent()) target = lastPlayed.get();
        // Takes the quarantined row when there is one; otherwise it pulls the adopted row out of
        // the live map under the account id.
        KaiProfile row = seed != null ? seed : profiles.remove(adopted);
        if (row == null) return;
        // Re-stamps a saved copy of the row and builds a new object from it with KaiProfile.load,
        // so the migrated row is a fresh instance rather than the original.
        CompoundTag tag = row.save();
        tag.m_128362_("Player", target);
        tag.m_128362_("Account", account);
        KaiProfile row2 = KaiProfile.load(tag);
        // Binds the account directly on the rebuilt row as well, so the binding holds whatever
        // load reads from the Account tag.
        row2.account = account;
        legacy.remove(seedKey);
        profiles.remove(seedKey); // adopted account-keyed row, if any
        // put replaces any live row already at the target key, so a character that had its own row
        // loses it to the migrated one.
        profiles.put(target, row2);
        m_77762_();
    }

    /**
     * Small helper that reaches the server from a level, for the last-played-character lookup in
     * rekeyLegacy.
     */
    private static MinecraftServer server(ServerLevel level) {
        return level.m_7654_();
    }

    /**
     * The three rank counters share officeCount and differ only in the rank they pass.
     */
    public int supremeCount(String pool) {
        return officeCount(KaiRank.SUPREME_KAI, pool);
    }

    public int trainingCount(String pool) {
        return officeCount(KaiRank.TRAINING, pool);
    }

    public int candidateCount(String pool) {
        return officeCount(KaiRank.CANDIDATE, pool);
    }

    /** Counts a rank across the universe's whole pool family; pools outside any universe match exactly. */
    private int officeCount(KaiRank rank, String pool) {
        // If pools p1 and p2 both map to universe u, a query for p1 also counts ranks held in p2.
        // When universePool gives null, names compare directly, and Objects.equals lets a null
        // pool match profiles with a null pool. Only live rows are scanned, so legacy rows never
        // count toward an office.
        String universe = DivineLinkService.universePool(pool);
        int count = 0;
        for (KaiProfile profile : profiles.values()) {
            if (profile.rank == rank && (universe == null
                ? Objects.equals(profile.pool, pool)
                : universe.equals(DivineLinkService.universePool(profile.pool)))) count++;
        }
        return count;
    }

    /**
     * Plain getters over the setting fields. None of them clamps or marks the record dirty, so
     * each returns whatever setConfig, resetConfig or load last stored.
     */
    public int maxCandidates() { return maxCandidates; }
    public boolean creationTpRewards() { return creationTpRewards; }
    public int creationTpMultiplier() { return creationTpMultiplier; }
    public int divinePotentialDrainPerSecond() { return divinePotentialDrainPerSecond; }
    public boolean divinePotentialBlockRegen() { return divinePotentialBlockRegen; }
    public boolean kaiKaiGroupEnabled() { return kaiKaiGroupEnabled; }
    public int kaiKaiGroupRadius() { return kaiKaiGroupRadius; }
    public boolean kaiKaiXyzEnabled() { return kaiKaiXyzEnabled; }
    public boolean kaiKaiPlayerEnabled() { return kaiKaiPlayerEnabled; }
    public boolean kaiKaiSavedEnabled() { return kaiKaiSavedEnabled; }
    public int kaiKaiXyzCooldownSeconds() { return kaiKaiXyzCooldownSeconds; }
    public int kaiKaiXyzMaxRange() { return kaiKaiXyzMaxRange; }
    public boolean kaiKaiEnabled() { return kaiKaiEnabled; }
    public int kaiKaiRangePerLevel() { return kaiKaiRangePerLevel; }
    public boolean divinePotentialEnabled() { return divinePotentialEnabled; }
    public boolean divinePotentialRequiresPU() { return divinePotentialRequiresPU; }
    public int divinePotentialDamage() { return divinePotentialDamage; }
    public int divinePotentialReduction() { return divinePotentialReduction; }
    public int unboundDamage() { return unboundDamage; }
    public int unboundReduction() { return unboundReduction; }
    public boolean divineHealEnabled() { return divineHealEnabled; }
    public int divineHealCost() { return divineHealCost; }
    public int divineHealCooldownSeconds() { return divineHealCooldownSeconds; }
    public int divineHealPercent() { return divineHealPercent; }
    public int divineHealRegenSeconds() { return divineHealRegenSeconds; }
    public boolean ownerInstantTrials() { return ownerInstantTrials; }
    public boolean ownerFreeCreation() { return ownerFreeCreation; }
    public boolean ownerNoHealCooldown() { return ownerNoHealCooldown; }
    public boolean ownerMeditationChargeKi() { return ownerMeditationChargeKi; }

    /**
     * Without a faction argument, a planet is recorded under faction 1.
     */
    public boolean preservePlanet(long id) { return preservePlanet(id, 1); }

    /**
     * The return value only tells whether the id was new to the planet set. The faction map,
     * RestorationService and the dirty mark are updated either way, so re-preserving a known
     * planet with another faction changes its faction while returning false.
     */
    public boolean preservePlanet(long id, int faction) {
        boolean changed = restoredPlanets.add(id);
        restoredFactions.put(id, faction);
        RestorationService.markRestored(id, faction);
        m_77762_();
        return changed;
    }

    /**
     * Gives null when no faction was recorded for the id, so a caller unboxing it to int must
     * check first.
     */
    public Integer restoredFaction(long id) {
        return restoredFactions.get(id);
    }

    /**
     * Checks only the planet set, not restoredFactions.
     */
    public boolean isRestored(long id) {
        return restoredPlanets.contains(id);
    }

    /**
     * Read-only views over the live collections, so they reflect later changes. Changes go through
     * preservePlanet and rememberBalancePlanet.
     */
    public Set<Long> restoredPlanets() { return Collections.unmodifiableSet(restoredPlanets); }
    public Collection<BalancePlanetRecord> balancePlanets() { return Collections.unmodifiableCollection(balancePlanets.values()); }

    /**
     * Stores the record, or replaces the one with the same id, and always marks dirty, even when
     * an identical record is stored again.
     */
    public void rememberBalancePlanet(BalancePlanetRecord planet) {
        balancePlanets.put(planet.id(), planet);
        m_77762_();
    }

    /** Ids on the creation blacklist. */
    public Set<String> creationBlacklist() { return Collections.unmodifiableSet(creationBlacklist); }

    /** Adds an id to the creation blacklist. False when already blacklisted. */
    public boolean blacklistCreation(String id) {
        // Marks dirty only when the set actually changed, so repeated adds trigger no save.
        boolean changed = creationBlacklist.add(id);
        if (changed) m_77762_();
        return changed;
    }

    /** Removes an id from the blacklist. False when the id was not blacklisted. */
    public boolean unblacklistCreation(String id) {
        // Same rule as blacklistCreation: removing an absent id changes nothing and marks nothing
        // dirty.
        boolean changed = creationBlacklist.remove(id);
        if (changed) m_77762_();
        return changed;
    }

    /** Clears the blacklist, returning how many ids were removed. */
    public int clearCreationBlacklist() {
        // Reads the size before clearing so the count removed can be returned. An empty blacklist
        // returns 0 and leaves the record clean.
        int n = creationBlacklist.size();
        if (n > 0) {
            creationBlacklist.clear();
            m_77762_();
        }
        return n;
    }

    /**
     * Exact string match against the set; ids are not normalised.
     */
    public boolean isCreationBlacklisted(String id) { return creationBlacklist.contains(id); }

    public long balanceCooldownMillis() { return balanceCooldownMillis; }
    /**
     * Floors negative values to zero. This cooldown has its own setter and no setConfig key.
     */
    public void setBalanceCooldownMillis(long v) { balanceCooldownMillis = Math.max(0L, v); m_77762_(); }
    public int candidateEnergyCap() { return candidateEnergyCap; }
    public int trainingEnergyCap() { return trainingEnergyCap; }
    public int supremeEnergyCap() { return supremeEnergyCap; }
    public int candidateCreationReq() { return candidateCreationReq; }
    public int candidateRestorationReq() { return candidateRestorationReq; }
    public int candidateBalanceReq() { return candidateBalanceReq; }
    public int masteryHp1() { return masteryHp1; }
    public int masteryHp2() { return masteryHp2; }
    public int masteryHp3() { return masteryHp3; }
    public boolean divineLinkEnabled() { return divineLinkEnabled; }
    public boolean lifeLinkEnabled() { return lifeLinkEnabled; }
    public boolean sharedFateDemotion() { return sharedFateDemotion; }
    public boolean sharedFateBoosts() { return sharedFateBoosts; }
    public int divineBondRadius() { return divineBondRadius; }
    public int sharedFateThreshold() { return sharedFateThreshold; }
    public int bondCreation() { return bondCreation; }
    public int bondRestoration() { return bondRestoration; }
    public int bondBalance() { return bondBalance; }
    public int bondDestroyerHakai() { return bondDestroyerHakai; }
    public int sharedEnergyRegenPercent() { return sharedEnergyRegenPercent; }
    public int sharedEnergyPoolPercent() { return sharedEnergyPoolPercent; }
    public boolean kaiRankNameplates() { return kaiRankNameplates; }
    public int supremeDutyHours() { return supremeDutyHours; }
    public int supremeDutyCreation() { return supremeDutyCreation; }
    public int supremeDutyRestoration() { return supremeDutyRestoration; }
    public int supremeDutyBalance() { return supremeDutyBalance; }
    public boolean supremeDutiesEnabled() { return supremeDutiesEnabled; }
    public boolean kaiDestroyerExclusivity() { return kaiDestroyerExclusivity; }
    public int candidateRegen() { return candidateRegen; }
    public int trainingRegen() { return trainingRegen; }
    public int supremeRegen() { return supremeRegen; }
    public int regenIntervalSeconds() { return regenIntervalSeconds; }
    public int restorationEnergyCost() { return restorationEnergyCost; }
    public int balanceTierUnitCost() { return balanceTierUnitCost; }
    public int balancePlanetMultiplier() { return balancePlanetMultiplier; }
    public int balanceStarMultiplier() { return balanceStarMultiplier; }
    public int restorationMasteryMask() { return restorationMasteryMask; }
    public int balanceMasteryMask() { return balanceMasteryMask; }
    public boolean oldKaiFirstSupreme() { return oldKaiFirstSupreme; }

    /**
     * Negative inputs are first raised to 0, then each key applies its own clamp, and boolean keys
     * treat any non-zero value as true. Example: kai_kai_group_radius 50 becomes min(32, 50) = 32,
     * while −3 becomes 0 and then max(1, 0) = 1.
     */
    public void setConfig(String key, int v) {
        v = Math.max(0, v);
        switch (key) {
            // Drain is capped at 1000 per second, the same ceiling load applies.
            case "divine_potential_drain" -> divinePotentialDrainPerSecond = Math.min(1000, v);
            case "divine_potential_block_regen" -> divinePotentialBlockRegen = v != 0;
            case "kai_kai_group_enabled" -> kaiKaiGroupEnabled = v != 0;
            case "kai_kai_group_radius" -> kaiKaiGroupRadius = Math.max(1, Math.min(32, v));
            case "kai_kai_xyz_enabled" -> kaiKaiXyzEnabled = v != 0;
            case "kai_kai_player_enabled" -> kaiKaiPlayerEnabled = v != 0;
            case "kai_kai_saved_enabled" -> kaiKaiSavedEnabled = v != 0;
            // Range is kept within 1..30,000,000, matching load.
            case "kai_kai_xyz_max_range" -> kaiKaiXyzMaxRange = Math.max(1, Math.min(30_000_000, v));
            case "kai_kai_xyz_cooldown" -> kaiKaiXyzCooldownSeconds = Math.min(600, v);
            case "kai_kai_enabled" -> kaiKaiEnabled = v != 0;
            // Range per level has a floor of 100 and no ceiling.
            case "kai_kai_range" -> kaiKaiRangePerLevel = Math.max(100, v);
            case "divine_potential_enabled" -> divinePotentialEnabled = v != 0;
            case "divine_potential_requires_pu" -> divinePotentialRequiresPU = v != 0;
            case "divine_potential_damage" -> divinePotentialDamage = Math.min(500, v);
            // Both reduction settings top out at 95, and both damage settings at 500.
            case "divine_potential_reduction" -> divinePotentialReduction = Math.min(95, v);
            case "unbound_damage" -> unboundDamage = Math.min(500, v);
            case "unbound_reduction" -> unboundReduction = Math.min(95, v);
            // Caps, requirements, mastery values and regen amounts in this run take any
            // non-negative value unclamped, so 0 is accepted.
            case "candidate_energy" -> candidateEnergyCap = v;
            case "max_candidates" -> maxCandidates = Math.max(1, v);
            case "creation_tp_rewards" -> creationTpRewards = v != 0;
            case "creation_tp_multiplier" -> creationTpMultiplier = Math.max(0, v);
            case "training_energy" -> trainingEnergyCap = v;
            case "supreme_energy" -> supremeEnergyCap = v;
            case "candidate_creation" -> candidateCreationReq = v;
            case "candidate_restoration" -> candidateRestorationReq = v;
            case "candidate_balance" -> candidateBalanceReq = v;
            case "mastery_hp1" -> masteryHp1 = v;
            case "mastery_hp2" -> masteryHp2 = v;
            case "mastery_hp3" -> masteryHp3 = v;
            case "candidate_regen" -> candidateRegen = v;
            case "training_regen" -> trainingRegen = v;
            case "supreme_regen" -> supremeRegen = v;
            // The interval and the three balance cost factors below floor at 1, so none of them
            // can be zero.
            case "regen_interval" -> regenIntervalSeconds = Math.max(1, v);
            case "restoration_cost" -> restorationEnergyCost = v;
            case "balance_tier_unit" -> balanceTierUnitCost = Math.max(1, v);
            case "balance_planet_mult" -> balancePlanetMultiplier = Math.max(1, v);
            case "balance_star_mult" -> balanceStarMultiplier = Math.max(1, v);
            // Only the low three bits survive: 13 (0b1101) & 0b111 = 5 (0b101).
            case "restoration_mastery_mask" -> restorationMasteryMask = v & 0b111;
            case "balance_mastery_mask" -> balanceMasteryMask = v & 0b111;
            case "old_kai_first_supreme" -> oldKaiFirstSupreme = v != 0;
            case "kai_rank_nameplates" -> kaiRankNameplates = v != 0;
            case "supreme_duties_enabled" -> supremeDutiesEnabled = v != 0;
            case "supreme_duty_hours" -> supremeDutyHours = Math.max(1, v);
            case "supreme_duty_creation" -> supremeDutyCreation = v;
            case "supreme_duty_restoration" -> supremeDutyRestoration = v;
            case "supreme_duty_balance" -> supremeDutyBalance = v;
            case "kai_destroyer_exclusivity" -> kaiDestroyerExclusivity = v != 0;
            case "divine_link_enabled" -> divineLinkEnabled = v != 0;
            case "life_link_enabled" -> lifeLinkEnabled = v != 0;
            case "shared_fate_demotion" -> sharedFateDemotion = v != 0;
            case "shared_fate_boosts" -> sharedFateBoosts = v != 0;
            case "divine_bond_radius" -> divineBondRadius = Math.max(1, v);
            // Threshold is kept within 1..100, so 0 becomes 1 and 150 becomes 100.
            case "shared_fate_threshold" -> sharedFateThreshold = Math.max(1, Math.min(100, v));
            case "bond_creation" -> bondCreation = v;
            case "bond_restoration" -> bondRestoration = v;
            case "bond_balance" -> bondBalance = v;
            case "bond_destroyer_hakai" -> bondDestroyerHakai = v;
            case "shared_energy_regen_percent" -> sharedEnergyRegenPercent = v;
            case "shared_energy_pool_percent" -> sharedEnergyPoolPercent = v;
            case "divine_heal_enabled" -> divineHealEnabled = v != 0;
            case "divine_heal_cost" -> divineHealCost = Math.max(1, v);
            // Cooldown is capped at 86,400 seconds, percent at 100 and regen time at 600 seconds,
            // matching the clamps load applies.
            case "divine_heal_cooldown_seconds" -> divineHealCooldownSeconds = Math.max(0, Math.min(86_400, v));
            case "divine_heal_percent" -> divineHealPercent = Math.max(0, Math.min(100, v));
            case "divine_heal_regen_seconds" -> divineHealRegenSeconds = Math.max(0, Math.min(600, v));
            case "owner_instant_trials" -> ownerInstantTrials = v != 0;
            case "owner_free_creation" -> ownerFreeCreation = v != 0;
            case "owner_no_heal_cooldown" -> ownerNoHealCooldown = v != 0;
            case "owner_meditation_charge_ki" -> ownerMeditationChargeKi = v != 0;
            // The early return skips the dirty mark below, so an unknown key leaves the record
            // untouched.
            default -> { return; }
        }
        // Reached by every recognised key, even when the stored value did not change.
        m_77762_();
    }

    /**
     * Restores each setting field to the value its initializer uses, including
     * balanceCooldownMillis. Profiles, planets, factions and the blacklist are not touched.
     */
    public void resetConfig() {
        kaiKaiGroupEnabled = true; kaiKaiGroupRadius = 5;
        divinePotentialDrainPerSecond = 10; divinePotentialBlockRegen = true;
        kaiKaiXyzEnabled = true; kaiKaiPlayerEnabled = true; kaiKaiSavedEnabled = true;
        kaiKaiXyzCooldownSeconds = 120; kaiKaiXyzMaxRange = 500; kaiKaiEnabled = true; kaiKaiRangePerLevel = 10000;
        divinePotentialEnabled = true; divinePotentialRequiresPU = true;
        divinePotentialDamage = 20; divinePotentialReduction = 10;
        unboundDamage = 35; unboundReduction = 20;
        candidateEnergyCap = 100; trainingEnergyCap = 500; supremeEnergyCap = 2000;
        maxCandidates = 5;
        creationTpRewards = true; creationTpMultiplier = 100;
        candidateCreationReq = 25; candidateRestorationReq = 3; candidateBalanceReq = 1;
        masteryHp1 = 40; masteryHp2 = 80; masteryHp3 = 120;
        balanceCooldownMillis = 30L * 60L * 1000L;
        candidateRegen = 1; trainingRegen = 2; supremeRegen = 5;
        regenIntervalSeconds = 30;
        restorationEnergyCost = 75; balanceTierUnitCost = 50; balancePlanetMultiplier = 2; balanceStarMultiplier = 3;
        restorationMasteryMask = 0b111; balanceMasteryMask = 0b111; oldKaiFirstSupreme = true; kaiRankNameplates = true;
        supremeDutiesEnabled = true; supremeDutyHours = 36; supremeDutyCreation = 10; supremeDutyRestoration = 3; supremeDutyBalance = 1;
        kaiDestroyerExclusivity = true;
        divineLinkEnabled = true; lifeLinkEnabled = true; sharedFateDemotion = true; sharedFateBoosts = true;
        divineBondRadius = 48; sharedFateThreshold = 75;
        bondCreation = 1; bondRestoration = 3; bondBalance = 5; bondDestroyerHakai = 3;
        sharedEnergyRegenPercent = 25; sharedEnergyPoolPercent = 25;
        divineHealEnabled = true; divineHealCost = 100; divineHealCooldownSeconds = 300; divineHealPercent = 40; divineHealRegenSeconds = 8;
        ownerInstantTrials = false; ownerFreeCreation = false; ownerNoHealCooldown = false; ownerMeditationChargeKi = true;
        m_77762_();
    }

    /**
     * Marks the record dirty for changes made outside this class, such as edits to a KaiProfile
     * returned by profile.
     */
    public void dirty() { m_77762_(); }

    /**
     * Starts from a fresh instance, so every setting begins at its field default and is
     * overwritten only by what the tag supplies. Settings are read in blocks, each gated on one
     * marker key. Inside a block most keys have no presence check, so a missing one reads as 0 or
     * false from CompoundTag.
     */
    public static KaiSavedData load(CompoundTag root) {
        KaiSavedData data = new KaiSavedData();
        // NBT list element types: 10 = compound, 8 = string.
        ListTag profileList = root.m_128437_("Profiles", 10);
        // Each live row saved last time is re-sorted by route, so it comes back quarantined when
        // slots are active and its id no longer resolves to an account.
        for (int i = 0; i < profileList.size(); i++) {
            KaiProfile profile = KaiProfile.load(profileList.m_128728_(i));
            route(data, profile);
        }
        ListTag legacyList = root.m_128437_("LegacyProfiles", 10);
        for (int i = 0; i < legacyList.size(); i++) {
            KaiProfile profile = KaiProfile.load(legacyList.m_128728_(i));
            // Quarantined rows are keyed by account id, so the stored player id is copied into
            // account before the row enters the map.
            profile.account = profile.player;
            // putIfAbsent keeps a row that route already quarantined under the same id, so the
            // copy from Profiles wins over the one from LegacyProfiles.
            data.legacy.putIfAbsent(profile.player, profile);
        }
        // Falls back to the older PreservedPlanets key. When neither key exists, the long-array
        // read yields an empty array and no planets load.
        long[] restored = root.m_128441_("RestoredPlanets") ? root.m_128467_("RestoredPlanets") : root.m_128467_("PreservedPlanets");
        for (long id : restored) data.restoredPlanets.add(id);
        // Factions are read independently of the planet set, so an entry can exist here for an id
        // that is not in restoredPlanets.
        ListTag factionList = root.m_128437_("RestoredFactions", 10);
        for (int i = 0; i < factionList.size(); i++) {
            CompoundTag entry = factionList.m_128728_(i);
            data.restoredFactions.put(entry.m_128454_("Planet"), entry.m_128451_("Faction"));
        }
        // Pushes the loaded restored state to RestorationService as soon as it is read; get
        // repeats this on each fetch.
        RestorationService.syncRestored(data.restoredPlanets, data.restoredFactions);
        ListTag blacklistList = root.m_128437_("CreationBlacklist", 8);
        for (int i = 0; i < blacklistList.size(); i++) data.creationBlacklist.add(blacklistList.m_128778_(i));
        // Records sharing an id collapse to the last one read.
        ListTag planetList = root.m_128437_("BalancePlanets", 10);
        for (int i = 0; i < planetList.size(); i++) {
            BalancePlanetRecord planet = BalancePlanetRecord.load(planetList.m_128728_(i));
            data.balancePlanets.put(planet.id(), planet);
        }
        // A missing cooldown keeps the thirty-minute default, and a stored negative value is
        // floored to zero.
        if (root.m_128441_("BalanceCooldownMillis")) data.balanceCooldownMillis = Math.max(0L, root.m_128454_("BalanceCooldownMillis"));
        // CandidateEnergyCap gates the oldest block. Without it, every value in the block keeps
        // its default. With it, unchecked keys read 0 when absent: a tag holding
        // CandidateEnergyCap but no TrainingEnergyCap sets trainingEnergyCap to 0, not 500.
        if (root.m_128441_("CandidateEnergyCap")) {
            data.candidateEnergyCap = root.m_128451_("CandidateEnergyCap");
            // These three have their own presence checks, so they keep their defaults even when
            // the block is present without them.
            if (root.m_128441_("MaxCandidates")) data.maxCandidates = Math.max(1, root.m_128451_("MaxCandidates"));
            if (root.m_128441_("CreationTpRewards")) data.creationTpRewards = root.m_128471_("CreationTpRewards");
            if (root.m_128441_("CreationTpMultiplier")) data.creationTpMultiplier = Math.max(0, root.m_128451_("CreationTpMultiplier"));
            data.trainingEnergyCap = root.m_128451_("TrainingEnergyCap");
            data.supremeEnergyCap = root.m_128451_("SupremeEnergyCap");
            data.candidateCreationReq = root.m_128451_("CandidateCreationReq");
            data.candidateRestorationReq = root.m_128451_("CandidateRestorationReq");
            data.candidateBalanceReq = root.m_128451_("CandidateBalanceReq");
            data.masteryHp1 = root.m_128451_("MasteryHp1");
            data.masteryHp2 = root.m_128451_("MasteryHp2");
            data.masteryHp3 = root.m_128451_("MasteryHp3");
        }
        // Standalone settings outside any block. Each has its own presence check, falls back to
        // its default and uses the same clamp setConfig applies.
        data.divinePotentialDrainPerSecond = root.m_128441_("DivinePotentialDrainPerSecond")
            ? Math.max(0, Math.min(1000, root.m_128451_("DivinePotentialDrainPerSecond"))) : 10;
        // `!has(key) || getBoolean(key)` yields true when the key is missing and the stored value
        // otherwise, so these flags default to on for older saves.
        data.divinePotentialBlockRegen = !root.m_128441_("DivinePotentialBlockRegen")
            || root.m_128471_("DivinePotentialBlockRegen");
        data.kaiKaiGroupEnabled = !root.m_128441_("KaiKaiGroupEnabled") || root.m_128471_("KaiKaiGroupEnabled");
        data.kaiKaiGroupRadius = root.m_128441_("KaiKaiGroupRadius")
            ? Math.max(1, Math.min(32, root.m_128451_("KaiKaiGroupRadius"))) : 5;
        data.kaiKaiXyzEnabled = !root.m_128441_("KaiKaiXyzEnabled") || root.m_128471_("KaiKaiXyzEnabled");
        data.kaiKaiPlayerEnabled = !root.m_128441_("KaiKaiPlayerEnabled") || root.m_128471_("KaiKaiPlayerEnabled");
        data.kaiKaiSavedEnabled = !root.m_128441_("KaiKaiSavedEnabled") || root.m_128471_("KaiKaiSavedEnabled");
        data.kaiKaiXyzMaxRange = root.m_128441_("KaiKaiXyzMaxRange")
            ? Math.max(1, Math.min(30_000_000, root.m_128451_("KaiKaiXyzMaxRange"))) : 500;
        data.kaiKaiXyzCooldownSeconds = root.m_128441_("KaiKaiXyzCooldownSeconds")
            ? Math.max(0, Math.min(600, root.m_128451_("KaiKaiXyzCooldownSeconds"))) : 120;
        // KaiKaiEnabled gates the next block. Inside it, DivinePotentialEnabled has no presence
        // check and reads false when absent, while DivinePotentialRequiresPU defaults to true.
        if (root.m_128441_("KaiKaiEnabled")) {
            data.kaiKaiEnabled = root.m_128471_("KaiKaiEnabled");
            data.kaiKaiRangePerLevel = Math.max(100, root.m_128451_("KaiKaiRangePerLevel"));
            data.divinePotentialEnabled = root.m_128471_("DivinePotentialEnabled");
            data.divinePotentialRequiresPU = !root.m_128441_("DivinePotentialRequiresPU")
                || root.m_128471_("DivinePotentialRequiresPU");
            data.divinePotentialDamage = root.m_128451_("DivinePotentialDamage");
            data.divinePotentialReduction = root.m_128451_("DivinePotentialReduction");
            data.unboundDamage = root.m_128451_("UnboundDamage");
            data.unboundReduction = root.m_128451_("UnboundReduction");
        }
        // CandidateRegen gates the regen and cost block. Its floors and three-bit masks match
        // setConfig, and its two trailing booleans default to true when missing.
        if (root.m_128441_("CandidateRegen")) {
            data.candidateRegen = root.m_128451_("CandidateRegen");
            data.trainingRegen = root.m_128451_("TrainingRegen");
            data.supremeRegen = root.m_128451_("SupremeRegen");
            data.regenIntervalSeconds = Math.max(1, root.m_128451_("RegenIntervalSeconds"));
            data.restorationEnergyCost = root.m_128451_("RestorationEnergyCost");
            data.balanceTierUnitCost = Math.max(1, root.m_128451_("BalanceTierUnitCost"));
            data.balancePlanetMultiplier = Math.max(1, root.m_128451_("BalancePlanetMultiplier"));
            data.balanceStarMultiplier = Math.max(1, root.m_128451_("BalanceStarMultiplier"));
            data.restorationMasteryMask = root.m_128451_("RestorationMasteryMask") & 0b111;
            data.balanceMasteryMask = root.m_128451_("BalanceMasteryMask") & 0b111;
            data.oldKaiFirstSupreme = !root.m_128441_("OldKaiFirstSupreme") || root.m_128471_("OldKaiFirstSupreme");
            data.kaiRankNameplates = !root.m_128441_("KaiRankNameplates") || root.m_128471_("KaiRankNameplates");
        }
        // SupremeDutyHours gates the duty block. Counts are floored at zero, and
        // SupremeDutiesEnabled reads false when absent even though its field default is true.
        if (root.m_128441_("SupremeDutyHours")) {
            data.supremeDutyHours = Math.max(1, root.m_128451_("SupremeDutyHours"));
            data.supremeDutyCreation = Math.max(0, root.m_128451_("SupremeDutyCreation"));
            data.supremeDutyRestoration = Math.max(0, root.m_128451_("SupremeDutyRestoration"));
            data.supremeDutyBalance = Math.max(0, root.m_128451_("SupremeDutyBalance"));
            data.supremeDutiesEnabled = root.m_128471_("SupremeDutiesEnabled");
            data.kaiDestroyerExclusivity = !root.m_128441_("KaiDestroyerExclusivity") || root.m_128471_("KaiDestroyerExclusivity");
        }
        // DivineLinkEnabled gates the bond block; the four booleans in it have no presence check
        // and read false when absent.
        if (root.m_128441_("DivineLinkEnabled")) {
            data.divineLinkEnabled = root.m_128471_("DivineLinkEnabled");
            data.lifeLinkEnabled = root.m_128471_("LifeLinkEnabled");
            data.sharedFateDemotion = root.m_128471_("SharedFateDemotion");
            data.sharedFateBoosts = root.m_128471_("SharedFateBoosts");
            data.divineBondRadius = Math.max(1, root.m_128451_("DivineBondRadius"));
            data.sharedFateThreshold = Math.max(1, Math.min(100, root.m_128451_("SharedFateThreshold")));
            data.bondCreation = root.m_128451_("BondCreation");
            data.bondRestoration = root.m_128451_("BondRestoration");
            data.bondBalance = root.m_128451_("BondBalance");
            // Falls back to the older BondDestroyerJudgment key, then to 3 when neither key
            // exists.
            data.bondDestroyerHakai = root.m_128441_("BondDestroyerHakai") ? root.m_128451_("BondDestroyerHakai")
                : (root.m_128441_("BondDestroyerJudgment") ? root.m_128451_("BondDestroyerJudgment") : 3);
            // Without the combined key, this takes the larger of the two older per-role
            // percentages: 20 and 30 give 30. If both are missing, each reads 0, so the result is
            // 0 rather than the default 25.
            data.sharedEnergyRegenPercent = root.m_128441_("SharedEnergyRegenPercent")
                ? root.m_128451_("SharedEnergyRegenPercent")
                : Math.max(root.m_128451_("KaiSharedRegenPercent"), root.m_128451_("DestroyerSharedRegenPercent"));
            // Pool percent has no older key to fall back to and defaults to 25.
            data.sharedEnergyPoolPercent = root.m_128441_("SharedEnergyPoolPercent")
                ? root.m_128451_("SharedEnergyPoolPercent") : 25;
        }
        // The heal block keeps cost at least 1, cooldown within 0..86,400, percent within 0..100
        // and regen within 0..600, the same ranges setConfig enforces.
        if (root.m_128441_("DivineHealEnabled")) {
            data.divineHealEnabled = root.m_128471_("DivineHealEnabled");
            data.divineHealCost = Math.max(1, root.m_128451_("DivineHealCost"));
            data.divineHealCooldownSeconds = Math.max(0, Math.min(86_400, root.m_128451_("DivineHealCooldownSeconds")));
            data.divineHealPercent = Math.max(0, Math.min(100, root.m_128451_("DivineHealPercent")));
            data.divineHealRegenSeconds = Math.max(0, Math.min(600, root.m_128451_("DivineHealRegenSeconds")));
        }
        // The first three owner flags read false when absent, matching their defaults; the last
        // uses the absent-means-true pattern.
        data.ownerInstantTrials = root.m_128471_("OwnerInstantTrials");
        data.ownerFreeCreation = root.m_128471_("OwnerFreeCreation");
        data.ownerNoHealCooldown = root.m_128471_("OwnerNoHealCooldown");
        data.ownerMeditationChargeKi = !root.m_128441_("OwnerMeditationChargeKi") || root.m_128471_("OwnerMeditationChargeKi");
        return data;
    }

    /**
     * Boot partition: account-bound rows stay live, as does every row while
     * character slots are inactive; on a slots-active boot an unbound row stays
     * live only when its id resolves to an account, otherwise it is quarantined
     * as legacy.
     */
    private static void route(KaiSavedData data, KaiProfile profile) {
        // In either map a row is keyed by its player id, so a later row with the same id replaces
        // an earlier one.
        if (profile.account != null) {
            data.profiles.put(profile.player, profile);
        } else if (!DivineCharacters.slotsActive()) {
            // Slots inactive: keep the row live.
            data.profiles.put(profile.player, profile);
        } else if (DivineCharacters.accountOf(profile.player) != null) {
            // Id resolves to an account: keep the row live.
            data.profiles.put(profile.player, profile);
        } else {
            // A quarantined row stays here until a player lookup whose account id equals the row's
            // id migrates it through rekeyLegacy.
            data.legacy.put(profile.player, profile);
        }
    }

    /**
     * Writes every section and every setting unconditionally, so a record saved here passes each
     * marker-key check in load on the next read. Live and quarantined rows go to separate lists,
     * and restored ids are written only under RestoredPlanets.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        ListTag profileList = new ListTag();
        for (KaiProfile profile : profiles.values()) profileList.add(profile.save());
        root.m_128365_("Profiles", profileList);
        ListTag legacyList = new ListTag();
        for (KaiProfile profile : legacy.values()) legacyList.add(profile.save());
        root.m_128365_("LegacyProfiles", legacyList);
        // Unboxes the planet set into a long array, keeping insertion order.
        root.m_128388_("RestoredPlanets", restoredPlanets.stream().mapToLong(Long::longValue).toArray());
        ListTag factionList = new ListTag();
        for (Map.Entry<Long, Integer> e : restoredFactions.entrySet()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128356_("Planet", e.getKey());
            entry.m_128405_("Faction", e.getValue());
            factionList.add(entry);
        }
        root.m_128365_("RestoredFactions", factionList);
        ListTag planetList = new ListTag();
        for (BalancePlanetRecord planet : balancePlanets.values()) planetList.add(planet.save());
        root.m_128365_("BalancePlanets", planetList);
        ListTag blacklistList = new ListTag();
        for (String id : creationBlacklist) blacklistList.add(StringTag.m_129297_(id));
        root.m_128365_("CreationBlacklist", blacklistList);
        // One key per setting field follows. Each name must match the key load reads, or the value
        // falls back to a default or to 0 on reload.
        root.m_128356_("BalanceCooldownMillis", balanceCooldownMillis);
        root.m_128405_("CandidateEnergyCap", candidateEnergyCap);
        root.m_128405_("MaxCandidates", maxCandidates);
        root.m_128379_("CreationTpRewards", creationTpRewards);
        root.m_128405_("CreationTpMultiplier", creationTpMultiplier);
        root.m_128405_("TrainingEnergyCap", trainingEnergyCap);
        root.m_128405_("SupremeEnergyCap", supremeEnergyCap);
        root.m_128405_("CandidateCreationReq", candidateCreationReq);
        root.m_128405_("CandidateRestorationReq", candidateRestorationReq);
        root.m_128405_("CandidateBalanceReq", candidateBalanceReq);
        root.m_128405_("MasteryHp1", masteryHp1);
        root.m_128405_("MasteryHp2", masteryHp2);
        root.m_128405_("MasteryHp3", masteryHp3);
        root.m_128405_("CandidateRegen", candidateRegen);
        root.m_128405_("TrainingRegen", trainingRegen);
        root.m_128405_("SupremeRegen", supremeRegen);
        root.m_128405_("RegenIntervalSeconds", regenIntervalSeconds);
        root.m_128405_("RestorationEnergyCost", restorationEnergyCost);
        root.m_128405_("BalanceTierUnitCost", balanceTierUnitCost);
        root.m_128405_("BalancePlanetMultiplier", balancePlanetMultiplier);
        root.m_128405_("BalanceStarMultiplier", balanceStarMultiplier);
        root.m_128405_("RestorationMasteryMask", restorationMasteryMask);
        root.m_128405_("BalanceMasteryMask", balanceMasteryMask);
        root.m_128379_("OldKaiFirstSupreme", oldKaiFirstSupreme);
        root.m_128379_("KaiRankNameplates", kaiRankNameplates);
        root.m_128405_("SupremeDutyHours", supremeDutyHours);
        root.m_128405_("SupremeDutyCreation", supremeDutyCreation);
        root.m_128405_("SupremeDutyRestoration", supremeDutyRestoration);
        root.m_128405_("SupremeDutyBalance", supremeDutyBalance);
        root.m_128379_("SupremeDutiesEnabled", supremeDutiesEnabled);
        root.m_128379_("KaiDestroyerExclusivity", kaiDestroyerExclusivity);
        root.m_128379_("DivineLinkEnabled", divineLinkEnabled);
        root.m_128379_("LifeLinkEnabled", lifeLinkEnabled);
        root.m_128379_("SharedFateDemotion", sharedFateDemotion);
        root.m_128379_("SharedFateBoosts", sharedFateBoosts);
        root.m_128405_("DivineBondRadius", divineBondRadius);
        root.m_128405_("SharedFateThreshold", sharedFateThreshold);
        root.m_128405_("BondCreation", bondCreation);
        root.m_128405_("BondRestoration", bondRestoration);
        root.m_128405_("BondBalance", bondBalance);
        root.m_128405_("BondDestroyerHakai", bondDestroyerHakai);
        root.m_128405_("SharedEnergyRegenPercent", sharedEnergyRegenPercent);
        root.m_128405_("SharedEnergyPoolPercent", sharedEnergyPoolPercent);
        root.m_128405_("DivinePotentialDrainPerSecond", divinePotentialDrainPerSecond);
        root.m_128379_("DivinePotentialBlockRegen", divinePotentialBlockRegen);
        root.m_128379_("KaiKaiGroupEnabled", kaiKaiGroupEnabled);
        root.m_128405_("KaiKaiGroupRadius", kaiKaiGroupRadius);
        root.m_128379_("KaiKaiXyzEnabled", kaiKaiXyzEnabled);
        root.m_128379_("KaiKaiPlayerEnabled", kaiKaiPlayerEnabled);
        root.m_128379_("KaiKaiSavedEnabled", kaiKaiSavedEnabled);
        root.m_128405_("KaiKaiXyzCooldownSeconds", kaiKaiXyzCooldownSeconds);
        root.m_128405_("KaiKaiXyzMaxRange", kaiKaiXyzMaxRange);
        root.m_128379_("KaiKaiEnabled", kaiKaiEnabled);
        root.m_128405_("KaiKaiRangePerLevel", kaiKaiRangePerLevel);
        root.m_128379_("DivinePotentialEnabled", divinePotentialEnabled);
        root.m_128379_("DivinePotentialRequiresPU", divinePotentialRequiresPU);
        root.m_128405_("DivinePotentialDamage", divinePotentialDamage);
        root.m_128405_("DivinePotentialReduction", divinePotentialReduction);
        root.m_128405_("UnboundDamage", unboundDamage);
        root.m_128405_("UnboundReduction", unboundReduction);
        root.m_128379_("DivineHealEnabled", divineHealEnabled);
        root.m_128405_("DivineHealCost", divineHealCost);
        root.m_128405_("DivineHealCooldownSeconds", divineHealCooldownSeconds);
        root.m_128405_("DivineHealPercent", divineHealPercent);
        root.m_128405_("DivineHealRegenSeconds", divineHealRegenSeconds);
        root.m_128379_("OwnerInstantTrials", ownerInstantTrials);
        root.m_128379_("OwnerFreeCreation", ownerFreeCreation);
        root.m_128379_("OwnerNoHealCooldown", ownerNoHealCooldown);
        root.m_128379_("OwnerMeditationChargeKi", ownerMeditationChargeKi);
        root.m_128405_("Schema", 14);
        return root;
    }
}
