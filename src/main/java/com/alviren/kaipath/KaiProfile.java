/*
 * Holds one player's persistent Kai path state (rank, creation energy, trial counters, mastery
 * bitmasks, duty counters, timestamps, outfit, corruption progress and restored planet ids) and
 * converts it to and from a CompoundTag. save writes each field under a fixed key, and load
 * rebuilds a profile from those keys, substituting defaults or alternate key names where a key is
 * absent. The promotion checks keep no thresholds of their own; they build a KaiPromotionProgress
 * from the KaiSavedData settings passed in, so the same counters can pass or fail depending on
 * those settings.
 */
package com.alviren.kaipath;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public final class KaiProfile {
    public final UUID player;
    /**
     * A null account means no separate owning account; save omits it when null or equal to player,
     * so an account equal to player reloads as null.
     */
    public UUID account;
    public KaiRank rank = KaiRank.NONE;
    public String pool = "default";
    public long creationEnergy = 0L;
    public String selectedCreation = "minecraft:pig";
    public int creationTrial = 0;
    public int restorationTrial = 0;
    public int balanceTrial = 0;
    public boolean divinePotentialActive = false;
    public boolean supremeUniform = false;
    /**
     * Only the low five bits are kept on save and load, so for example 37 (0b100101) becomes 5.
     */
    public int rgbOutfitParts = 0;
    /**
     * The value 190 is also the default load uses when the key is absent.
     */
    public int supremeUniformHue = 190;
    public int creationMasteryMask = 0;
    public int restorationMasteryMask = 0;
    public int balanceMasteryMask = 0;
    public long lifeRestored = 0L;
    public long livesProtected = 0L;
    public long appointedAt = 0L;
    public long lastBalanceCreationAt = 0L;
    public long lastDivineHealAt = 0L;
    public long dutyCycleStartGameTime = 0L;
    public int dutyCreation = 0;
    public int dutyRestoration = 0;
    public int dutyBalance = 0;
    public int divineBond = 0;
    /**
     * LinkedHashSet drops duplicate ids and keeps insertion order, which is the order save writes
     * them in.
     */
    public final Set<Long> restoredPlanetIds = new LinkedHashSet<>();
    /**
     * May be null; callers that need a value use outfit(), which substitutes a legacy outfit built
     * from supremeUniformHue.
     */
    public KaiOutfit outfit;
    public final CorruptKaiProgress corruption = new CorruptKaiProgress();
    /** Persisted regeneration remainder, clamped to 0..99 on load. */
    public int glindRegenRemainder;

    /**
     * The fallback is not stored back into the field, so the outfit field stays null until it is
     * assigned, and a later hue change alters what the fallback produces.
     */
    public KaiOutfit outfit() {
        return outfit == null ? KaiOutfit.legacy(supremeUniformHue) : outfit;
    }

    public KaiProfile(UUID id) {
        this(id, null);
    }

    public KaiProfile(UUID id, UUID owningAccount) {
        this.player = id;
        this.account = owningAccount;
    }

    /**
     * When the settings enable owner instant trials, the counters are not consulted at all.
     */
    public boolean trialsComplete(KaiSavedData settings) {
        return settings.ownerInstantTrials()
                || KaiPromotionProgress.from(settings).trialsComplete(creationTrial, restorationTrial, balanceTrial);
    }

    /**
     * Unlike trialsComplete, this check has no settings override and always compares all three
     * masks.
     */
    public boolean masteryComplete(KaiSavedData settings) {
        return KaiPromotionProgress.from(settings).masteryComplete(creationMasteryMask, restorationMasteryMask, balanceMasteryMask);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("GlindRegenRemainder", this.glindRegenRemainder);
        tag.m_128365_("Corruption", this.corruption.save());
        tag.m_128362_("Player", this.player);
        // With no Account key written, load passes null, so null and player-equal accounts both
        // round-trip as null.
        if (this.account != null && !this.account.equals(this.player)) {
            tag.m_128362_("Account", this.account);
        }
        // The rank is stored by enum name; KaiRank.parse upper-cases it on load and maps anything
        // unknown to NONE.
        tag.m_128359_("Rank", this.rank.name());
        tag.m_128359_("Pool", this.pool);
        tag.m_128356_("CreationEnergy", this.creationEnergy);
        tag.m_128359_("SelectedCreation", this.selectedCreation);
        tag.m_128405_("CreationTrial", this.creationTrial);
        tag.m_128405_("RestorationTrial", this.restorationTrial);
        tag.m_128405_("BalanceTrial", this.balanceTrial);
        tag.m_128405_("CreationMasteryMask", this.creationMasteryMask);
        tag.m_128405_("RestorationMasteryMask", this.restorationMasteryMask);
        tag.m_128405_("BalanceMasteryMask", this.balanceMasteryMask);
        tag.m_128356_("LifeRestored", this.lifeRestored);
        tag.m_128356_("LivesProtected", this.livesProtected);
        tag.m_128356_("AppointedAt", this.appointedAt);
        tag.m_128356_("LastBalanceCreationAt", this.lastBalanceCreationAt);
        tag.m_128356_("LastDivineHealAt", this.lastDivineHealAt);
        tag.m_128356_("DutyCycleStartGameTime", this.dutyCycleStartGameTime);
        tag.m_128405_("DutyCreation", this.dutyCreation);
        tag.m_128405_("DutyRestoration", this.dutyRestoration);
        tag.m_128405_("DutyBalance", this.dutyBalance);
        tag.m_128405_("DivineBond", this.divineBond);
        tag.m_128379_("DivinePotentialActive", this.divinePotentialActive);
        tag.m_128379_("SupremeUniform", this.supremeUniform);
        tag.m_128405_("RgbOutfitParts", this.rgbOutfitParts & 31);
        tag.m_128405_("SupremeUniformHue", this.supremeUniformHue);
        // This writes outfit() rather than the field, so a null outfit is persisted as the legacy
        // outfit, and after reload the field is no longer null.
        tag.m_128365_("Outfit", this.outfit().save());
        tag.m_128388_("RestoredPlanets", this.restoredPlanetIds.stream().mapToLong(Long::longValue).toArray());
        return tag;
    }

    public static KaiProfile load(CompoundTag tag) {
        // Account is read only when the tag reports it present; otherwise the profile gets a null
        // account.
        KaiProfile profile = new KaiProfile(tag.m_128342_("Player"), tag.m_128403_("Account") ? tag.m_128342_("Account") : null);
        // Clamps into 0..99, so a stored 150 loads as 99 and -5 loads as 0.
        profile.glindRegenRemainder = Math.max(0, Math.min(99, tag.m_128451_("GlindRegenRemainder")));
        profile.corruption.load(tag.m_128469_("Corruption"));
        profile.rank = KaiRank.parse(tag.m_128461_("Rank"));
        // Unlike SelectedCreation just below, no default is substituted here when the key is
        // absent.
        profile.pool = tag.m_128461_("Pool");
        profile.creationEnergy = tag.m_128454_("CreationEnergy");
        profile.selectedCreation = tag.m_128441_("SelectedCreation") ? tag.m_128461_("SelectedCreation") : "minecraft:pig";
        profile.creationTrial = tag.m_128451_("CreationTrial");
        // Reads the PreservationTrial key whenever RestorationTrial is absent.
        profile.restorationTrial = tag.m_128441_("RestorationTrial") ? tag.m_128451_("RestorationTrial") : tag.m_128451_("PreservationTrial");
        profile.balanceTrial = tag.m_128451_("BalanceTrial");
        profile.creationMasteryMask = tag.m_128451_("CreationMasteryMask");
        profile.restorationMasteryMask = tag.m_128451_("RestorationMasteryMask");
        profile.balanceMasteryMask = tag.m_128451_("BalanceMasteryMask");
        profile.lifeRestored = tag.m_128454_("LifeRestored");
        profile.livesProtected = tag.m_128454_("LivesProtected");
        profile.appointedAt = tag.m_128454_("AppointedAt");
        profile.lastBalanceCreationAt = tag.m_128454_("LastBalanceCreationAt");
        profile.lastDivineHealAt = tag.m_128454_("LastDivineHealAt");
        profile.dutyCycleStartGameTime = tag.m_128454_("DutyCycleStartGameTime");
        profile.dutyCreation = tag.m_128451_("DutyCreation");
        profile.dutyRestoration = tag.m_128451_("DutyRestoration");
        profile.dutyBalance = tag.m_128451_("DutyBalance");
        profile.divineBond = tag.m_128451_("DivineBond");
        profile.divinePotentialActive = tag.m_128471_("DivinePotentialActive");
        profile.supremeUniform = tag.m_128471_("SupremeUniform");
        profile.rgbOutfitParts = tag.m_128451_("RgbOutfitParts") & 31;
        // Presence is checked first so that a missing key yields 190 instead of the tag's own
        // default.
        profile.supremeUniformHue = tag.m_128441_("SupremeUniformHue") ? tag.m_128451_("SupremeUniformHue") : 190;
        // A missing Outfit key leaves the field null, so outfit() falls back to the legacy outfit.
        profile.outfit = tag.m_128441_("Outfit") ? KaiOutfit.load(tag.m_128469_("Outfit")) : null;
        // Reads the PreservedPlanets key whenever RestoredPlanets is absent.
        long[] restored = tag.m_128441_("RestoredPlanets") ? tag.m_128467_("RestoredPlanets") : tag.m_128467_("PreservedPlanets");
        // Adding into the set collapses any repeated ids in the stored array.
        for (long id : restored) profile.restoredPlanetIds.add(id);
        return profile;
    }
}
