// Stand-in for DragonMineZ: Resources, a player's ki energy, stamina and training points.
package com.dragonminez.common.stats.character;

import com.dragonminez.common.config.ConfigManager;

import net.minecraft.world.entity.player.Player;

public class Resources {
    private transient Player player;
    private int maxEnergy = 1000;
    private double currentEnergy = 1000;
    private int maxStamina = 100;
    private double currentStamina = 100;
    private int trainingPoints;
    private double trainingPointRemainder;

    public void attach(Player player) { this.player = player; }
    public Player getPlayer() { return player; }

    public int getMaxEnergy() { return maxEnergy; }
    public int getCurrentEnergy() { return (int) currentEnergy; }
    public void setCurrentEnergy(double value) { currentEnergy = Math.max(0, Math.min(maxEnergy, value)); }
    public void addEnergy(double amount) { setCurrentEnergy(currentEnergy + amount); }
    public void removeEnergy(double amount) { setCurrentEnergy(currentEnergy - amount); }

    public int getCurrentStamina() { return (int) currentStamina; }
    public void setCurrentStamina(double value) { currentStamina = Math.max(0, Math.min(maxStamina, value)); }
    public void removeStamina(double amount) { setCurrentStamina(currentStamina - amount); }

    public int getTrainingPoints() { return trainingPoints; }
    public void setTrainingPoints(int value) { trainingPoints = Math.max(0, value); }

    /** Adds points; when capped the total stops at the server's training point cap. */
    public void addTrainingPoints(int amount, boolean capped) {
        long total = (long) trainingPoints + amount;
        long cap = capped ? ConfigManager.getServerConfig().getMaxTrainingPoints() : Integer.MAX_VALUE;
        trainingPoints = (int) Math.max(0, Math.min(cap, total));
    }

    /** Adds points scaled by the server's TP gain multiplier; fractions carry over to the next gain. */
    public void addBoostedTrainingPoints(double normal) {
        double gained = normal * ConfigManager.getServerConfig().getTpGainMultiplier() + trainingPointRemainder;
        int whole = (int) Math.floor(gained);
        trainingPointRemainder = gained - whole;
        addTrainingPoints(whole, true);
    }
}
