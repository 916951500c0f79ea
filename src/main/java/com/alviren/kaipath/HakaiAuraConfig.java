/*
 * Holds the Hakai Aura attack and defense percentages in a Forge config, each limited to 0 through
 * MAX_PERCENT; receive overwrites both with values clamped to that same range.
 */
package com.alviren.kaipath;

import net.minecraftforge.common.ForgeConfigSpec;

public final class HakaiAuraConfig {
    /**
     * By the 1 + percent/100 rule in the comments below, 3100 is a 32x factor.
     */
    public static final int MAX_PERCENT = 3_100;

    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.IntValue ATTACK;
    public static final ForgeConfigSpec.IntValue DEFENSE;

    static {
        var builder = new ForgeConfigSpec.Builder();
        ATTACK = builder.comment("Hakai Aura attack/BP bonus for Destroyers and apprentices. 100 = 2x.").defineInRange("attackBoostPercent", 100, 0, MAX_PERCENT);
        DEFENSE = builder.comment("Hakai Aura defense bonus against combat damage. Incoming damage is divided by (1 + percent/100): 100 = half damage before armor. Does not protect against environmental damage.").defineInRange("defenseBoostPercent", 100, 0, MAX_PERCENT);
        SPEC = builder.build();
    }

    private HakaiAuraConfig() {}

    public static void receive(int attack, int defense) {
        ATTACK.set(Math.max(0, Math.min(MAX_PERCENT, attack)));
        DEFENSE.set(Math.max(0, Math.min(MAX_PERCENT, defense)));
    }
}
