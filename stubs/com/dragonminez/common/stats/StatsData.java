// Stand-in for DragonMineZ: StatsData, the per-player stats held by the stats capability.
package com.dragonminez.common.stats;

import com.dragonminez.common.config.FormConfig;
import com.dragonminez.common.quest.PlayerQuestData;
import com.dragonminez.common.stats.character.BonusStats;
import com.dragonminez.common.stats.character.Character;
import com.dragonminez.common.stats.character.Resources;
import com.dragonminez.common.stats.character.Status;
import com.dragonminez.common.stats.extras.FormMasteries;
import com.dragonminez.common.stats.skills.Skills;
import com.dragonminez.common.stats.techniques.Techniques;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class StatsData {
    private static final Gson GSON = new GsonBuilder().serializeSpecialFloatingPointValues().create();

    private transient Player player;
    private Status status = new Status();
    private Resources resources = new Resources();
    private Character character = new Character();
    private Skills skills = new Skills();
    private Techniques techniques = new Techniques();
    private BonusStats bonusStats = new BonusStats();
    private PlayerQuestData playerQuestData = new PlayerQuestData();

    void attach(Player player) {
        this.player = player;
        resources.attach(player);
    }

    public Player getPlayer() { return player; }
    public Status getStatus() { return status; }
    public Resources getResources() { return resources; }
    public Character getCharacter() { return character; }
    public Skills getSkills() { return skills; }
    public Techniques getTechniques() { return techniques; }
    public BonusStats getBonusStats() { return bonusStats; }
    public PlayerQuestData getPlayerQuestData() { return playerQuestData; }

    public double getFormMultiplier(String stat) {
        return multiplier(character.getActiveFormData(), character.getFormMasteries(),
                character.getActiveFormGroup(), character.getActiveForm(), stat);
    }

    public double getStackFormMultiplier(String stat) {
        return multiplier(character.getActiveStackFormData(), character.getStackFormMasteries(),
                character.getActiveStackFormGroup(), character.getActiveStackForm(), stat);
    }

    /** Form multiplier for a stat, growing from the base towards base * maxStatsMultiplier with mastery. */
    private static double multiplier(FormConfig.FormData form, FormMasteries masteries, String group, String id, String stat) {
        if (form == null) return 1.0;
        double base = form.statMultiplier(stat.toUpperCase(Locale.ROOT));
        if (base <= 1.0) return base;
        double max = form.getMaxMastery() == null || form.getMaxMastery() <= 0 ? 100.0 : form.getMaxMastery();
        double progress = Math.max(0.0, Math.min(1.0, masteries.getMastery(group, id) / max));
        return base * (1.0 + (form.getMaxStatsMultiplier() - 1.0) * progress);
    }

    /** Energy regained per second; holding a ki charge regains five times the passive rate. */
    public double getEnergyRegenPerSecond(boolean charging) {
        if (!status.isAlive()) return 0.0;
        double passive = resources.getMaxEnergy() * 0.02;
        return charging ? passive * 5.0 : passive;
    }

    /**
     * Character reset: a new character must be created. keptTpPercent of the training points stay
     * (none when null); skills and quest progress stay only when asked.
     */
    public void resetPlayerProgress(ServerPlayer player, Integer keptTpPercent, boolean keepSkills, boolean keepQuests) {
        int kept = keptTpPercent == null ? 0 : (int) ((long) resources.getTrainingPoints() * Math.max(0, Math.min(100, keptTpPercent)) / 100);
        character.clearActiveForm(player);
        character.clearActiveStackForm(player);
        status = new Status();
        status.setHasCreatedCharacter(false);
        resources = new Resources();
        resources.attach(player);
        resources.setTrainingPoints(kept);
        character = new Character();
        techniques = new Techniques();
        bonusStats = new BonusStats();
        if (!keepSkills) skills = new Skills();
        if (!keepQuests) playerQuestData = new PlayerQuestData();
    }

    /** The whole state as JSON, as the sync packets carry it. */
    public String write() {
        return GSON.toJson(this);
    }

    /** Replaces this state with one written by {@link #write()}; the owning player stays. */
    public void read(String json) {
        StatsData other = GSON.fromJson(json, StatsData.class);
        status = other.status;
        resources = other.resources;
        character = other.character;
        skills = other.skills;
        techniques = other.techniques;
        bonusStats = other.bonusStats;
        playerQuestData = other.playerQuestData;
        if (player != null) resources.attach(player);
    }
}
