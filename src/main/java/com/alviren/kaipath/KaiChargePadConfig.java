/*
 * Defines the ki charge pad settings: harvest rate, ki storage cap, conversion of ki to Star
 * Energy, Star Energy capacity and the per-second push into DMZ energy cables. The static
 * accessors clamp each value again on read and report pads disabled until the config is loaded, so
 * callers need not check SPEC themselves.
 */
package com.alviren.kaipath;

import net.minecraftforge.common.ForgeConfigSpec;

public final class KaiChargePadConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue ENABLED;
    public static final ForgeConfigSpec.DoubleValue HARVEST_PER_SECOND;
    public static final ForgeConfigSpec.DoubleValue STORAGE_CAP;
    public static final ForgeConfigSpec.DoubleValue STAR_PER_KI;
    public static final ForgeConfigSpec.DoubleValue STAR_CAPACITY;
    public static final ForgeConfigSpec.IntValue PUSH_PER_SECOND;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        ENABLED = b.comment("Pads harvest the ki of players actively charging on them; the player gains nothing while the pad accepts charge.")
                .define("enabled", true);
        HARVEST_PER_SECOND = b.comment("Ki harvested per second from a player charging on the pad.")
                .defineInRange("harvestPerSecond", 320.0D, 0.0D, 1000000.0D);
        STORAGE_CAP = b.comment("Maximum ki a single pad stores before it stops accepting charge.")
                .defineInRange("storageCap", 10000.0D, 0.0D, 1000000000.0D);
        STAR_PER_KI = b.comment("Star Energy units produced per stored ki point before the buffer feeds DMZ energy cables.")
                .defineInRange("starEnergyPerKi", 1.0D, 1.0D, 1000.0D);
        STAR_CAPACITY = b.comment("Maximum Star Energy a pad holds between cable pushes.")
                .defineInRange("starCapacity", 1000000.0D, 0.0D, 2000000000.0D);
        PUSH_PER_SECOND = b.comment("Star Energy pushed per second into adjacent DMZ energy cables and machines.")
                .defineInRange("pushPerSecond", 16000, 0, 1_000_000_000);
        SPEC = b.build();
    }

    /**
     * Checking isLoaded first returns false instead of reading ENABLED before the config is
     * available.
     */
    public static boolean enabled() { return SPEC.isLoaded() && ENABLED.get(); }
    public static double harvestPerSecond() { return Math.max(0.0D, HARVEST_PER_SECOND.get()); }
    public static double storageCap() { return Math.max(0.0D, STORAGE_CAP.get()); }
    /**
     * The double is clamped to [1, 1000] and then truncated, so 2.7 becomes 2 Star Energy per ki.
     */
    public static int starEnergyPerKi() { return (int) Math.max(1.0D, Math.min(1000.0D, STAR_PER_KI.get())); }
    public static double starCapacity() { return Math.max(0.0D, STAR_CAPACITY.get()); }
    public static int pushPerSecond() { return Math.max(0, PUSH_PER_SECOND.get()); }

    private KaiChargePadConfig() {}
}
