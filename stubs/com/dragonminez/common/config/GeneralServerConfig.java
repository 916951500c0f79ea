// Stand-in for DragonMineZ: GeneralServerConfig, server-wide training and gravity settings.
package com.dragonminez.common.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class GeneralServerConfig {
    public static class GravityConfig {
        private final Map<String, Double> worldGravity = new LinkedHashMap<>();

        /** Configured gravity of a dimension id ("minecraft:overworld"), or null when it has none. */
        public Double getWorldGravity(String dimension) { return worldGravity.get(dimension); }

        public void setWorldGravity(String dimension, Double gravity) {
            if (gravity == null) worldGravity.remove(dimension); else worldGravity.put(dimension, gravity);
        }
    }

    private final GravityConfig gravity = new GravityConfig();
    private int maxTrainingPoints = 2_000_000_000;
    private double tpGainMultiplier = 1.0;

    public GeneralServerConfig() {
        gravity.setWorldGravity("minecraft:overworld", 1.0);
    }

    public GravityConfig getGravity() { return gravity; }
    public int getMaxTrainingPoints() { return maxTrainingPoints; }
    public double getTpGainMultiplier() { return tpGainMultiplier; }
}
