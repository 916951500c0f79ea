/*
 * Stores one player's corruption progress: a counted kill total, the last counted victim, whether
 * corruption is earned, and an energy pool. record() counts qualifying kills and, on reaching the
 * required number, marks the progress earned and fills the pool. spend() and regenerate() keep
 * energy within a capacity passed in by the caller, and save()/load() round-trip it through NBT.
 */
package com.alviren.kaipath;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public final class CorruptKaiProgress {
    int kills;
    UUID lastVictim;
    boolean earned;
    long energy;

    public boolean record(KaiRank killerRank, UUID killer, UUID victim, KaiRank victimRank,
                          boolean training, int required, int capacity) {
        // A kill is refused once earned, when the killer is not DISQUALIFIED, for training kills,
        // self-kills, a repeat of the last counted victim, or a victim ranked neither TRAINING nor
        // SUPREME_KAI.
        if (earned || killerRank != KaiRank.DISQUALIFIED || training || killer.equals(victim)
            || victim.equals(lastVictim)
            || (victimRank != KaiRank.TRAINING && victimRank != KaiRank.SUPREME_KAI)) return false;
        // Saturating increment: a count at Integer.MAX_VALUE - 1 or above becomes exactly
        // Integer.MAX_VALUE instead of overflowing.
        kills = Math.min(Integer.MAX_VALUE - 1, kills) + 1;
        lastVictim = victim;
        // A required value of zero or less is treated as 1, so the first counted kill earns
        // corruption.
        if (kills >= Math.max(1, required)) {
            earned = true;
            energy = Math.max(0, capacity);
        }
        return true;
    }

    public void clear() {
        kills = 0;
        lastVictim = null;
        earned = false;
        energy = 0;
    }

    public boolean spend(long amount, int capacity) {
        // Stored energy is first clamped to the current capacity; for example, energy 500 with
        // capacity 300 and amount 100 leaves 200.
        long available = Math.min(energy, Math.max(0, capacity));
        if (amount < 0 || amount > available) return false;
        energy = available - amount;
        return true;
    }

    public boolean regenerate(int capacity, int gain) {
        long cap = Math.max(0, capacity);
        // Clamps negative or over-cap energy into range before adding the gain, so a call with
        // gain 0 can still lower energy after the capacity shrinks; returns false when nothing
        // changed.
        long next = Math.min(cap, Math.min(cap, Math.max(0L, energy)) + Math.max(0, gain));
        if (next == energy) return false;
        energy = next;
        return true;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Kills", kills);
        tag.m_128379_("Earned", earned);
        tag.m_128356_("Energy", energy);
        if (lastVictim != null) tag.m_128362_("LastVictim", lastVictim);
        return tag;
    }

    public void load(CompoundTag tag) {
        kills = Math.max(0, tag.m_128451_("Kills"));
        earned = tag.m_128471_("Earned");
        energy = Math.max(0, tag.m_128454_("Energy"));
        // A missing LastVictim entry loads as null, so no victim is blocked.
        lastVictim = tag.m_128403_("LastVictim") ? tag.m_128342_("LastVictim") : null;
    }
}
