/*
 * Declares the Forge config spec for planetary gravity changes. It sets an on/off switch, the
 * allowed gravity range, an energy cost made of a flat charge plus an amount per G, and a
 * per-player cooldown.
 */
package com.alviren.kaipath;

import net.minecraftforge.common.ForgeConfigSpec;

/** Balance and cooldown configuration for Kais' planetary gravity power. */
public final class PlanetGravityConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue ENABLED;
    public static final ForgeConfigSpec.DoubleValue MINIMUM;
    public static final ForgeConfigSpec.DoubleValue MAXIMUM;
    public static final ForgeConfigSpec.DoubleValue COST_PER_G;
    public static final ForgeConfigSpec.IntValue BASE_COST;
    public static final ForgeConfigSpec.IntValue COOLDOWN_SECONDS;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        ENABLED = builder.comment("Allow Kais in Training and Supreme Kais to alter individual Ultra planets. Disabling pauses saved overrides.")
            .define("enabled", true);
        // Both bounds accept 0.01 to 1000, the same range PlanetGravityData.valid enforces, and
        // nothing here requires the minimum to stay below the maximum.
        MINIMUM = builder.defineInRange("minimumGravity", 0.1D, 0.01D, 1000.0D);
        MAXIMUM = builder.defineInRange("maximumGravity", 100.0D, 0.01D, 1000.0D);
        BASE_COST = builder.comment("Creation Energy charged per change, including restoring natural gravity.")
            .defineInRange("baseEnergyCost", 50, 0, 1_000_000);
        // The per-G cost is a double, so the number of G changed times this rate can be fractional
        // before it is rounded up.
        COST_PER_G = builder.comment("Additional energy per G changed, rounded up.")
            .defineInRange("energyCostPerG", 5.0D, 0.0D, 1_000_000.0D);
        COOLDOWN_SECONDS = builder.comment("Per-player cooldown, shared across planets and saved across restarts.")
            .defineInRange("cooldownSeconds", 60, 0, 86_400);
        SPEC = builder.build();
    }

    /**
     * Reports disabled until the spec has loaded, so ENABLED is never read before then.
     */
    public static boolean enabled() { return SPEC.isLoaded() && ENABLED.get(); }
    private PlanetGravityConfig() {}
}
