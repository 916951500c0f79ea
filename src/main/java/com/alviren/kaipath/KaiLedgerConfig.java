/*
 * Builds a Forge config spec with three values: the balance awarded for a formed body and for a
 * restoration (0 to 100, defaults 2 and 3), and the Creation Energy cost of an appeal.
 */
package com.alviren.kaipath;

import net.minecraftforge.common.ForgeConfigSpec;

public final class KaiLedgerConfig {
    public static final ForgeConfigSpec SPEC; public static final ForgeConfigSpec.DoubleValue CREATED; public static final ForgeConfigSpec.DoubleValue RESTORED; public static final ForgeConfigSpec.IntValue APPEAL_COST;
    static { ForgeConfigSpec.Builder b=new ForgeConfigSpec.Builder();
        CREATED=b.comment("Universe balance awarded after a celestial body successfully forms.").defineInRange("createdPlanetBalance",2.0,0.0,100.0);
        RESTORED=b.comment("Universe balance awarded after successful planet Restoration.").defineInRange("restoredPlanetBalance",3.0,0.0,100.0);
        APPEAL_COST=b.comment("Creation Energy charged once when a Supreme Kai submits a destruction appeal.").defineInRange("appealEnergyCost",20,0,1000000);
        // SPEC is built after all three values are defined, so it holds each of them.
        SPEC=b.build(); }
    private KaiLedgerConfig(){}
}
