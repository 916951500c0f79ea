// Stand-in for Noea Bosses: DestroyerProgressData, a player's Destroyer trial progress kept in the player's persistent data.
package com.butterjaffa.noeabosses;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public record DestroyerProgressData(int schema, int trialsMask, int training, long trialPlanetId,
        String trialPlanetOutcome) {
    public static final int SCHEMA = 1;
    private static final String KEY = "NoeaDestroyerProgress";

    public static DestroyerProgressData get(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData().m_128469_(KEY);
        return new DestroyerProgressData(tag.m_128441_("Schema") ? tag.m_128451_("Schema") : SCHEMA,
                tag.m_128451_("Trials"), tag.m_128451_("Training"), tag.m_128454_("TrialPlanet"),
                tag.m_128461_("TrialOutcome"));
    }

    /** A save written by a newer version of the mod than this one. */
    public boolean futureSchema() {
        return schema > SCHEMA;
    }

    public DestroyerProgressData withTrials(int mask) {
        return new DestroyerProgressData(schema, mask, training, trialPlanetId, trialPlanetOutcome);
    }

    public DestroyerProgressData withTraining(int sessions) {
        return new DestroyerProgressData(schema, trialsMask, sessions, trialPlanetId, trialPlanetOutcome);
    }

    public DestroyerProgressData withTrialPlanet(long planetId, String outcome) {
        return new DestroyerProgressData(schema, trialsMask, training, planetId, outcome);
    }

    public void save(ServerPlayer player) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Schema", schema);
        tag.m_128405_("Trials", trialsMask);
        tag.m_128405_("Training", training);
        tag.m_128356_("TrialPlanet", trialPlanetId);
        tag.m_128359_("TrialOutcome", trialPlanetOutcome);
        player.getPersistentData().m_128365_(KEY, tag);
    }

    public static void clear(ServerPlayer player) {
        player.getPersistentData().m_128473_(KEY);
    }
}
