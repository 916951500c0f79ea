// Stand-in for DragonMineZ: StatsCapability, the capability token of the per-player stats.
package com.dragonminez.common.stats;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;

public class StatsCapability {
    public static final Capability<StatsData> INSTANCE = new Capability<>("dragonminez:stats");

    static {
        // Every player exposes its stats; other entities have none.
        Entity.attachCapability(INSTANCE, entity -> entity instanceof Player player ? StatsProvider.of(player) : null);
    }
}
