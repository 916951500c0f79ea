// Stand-in for DragonMineZ: TPGainEvents, training points a player earns by hitting.
package com.dragonminez.server.events.players;

import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsProvider;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class TPGainEvents {
    /** Each uncanceled hit a player deals earns one boosted training point per point of damage, at least one. */
    public static void onEntityHit(LivingHurtEvent event) {
        if (event.isCanceled() || !(event.getSource().m_7639_() instanceof Player attacker)) return;
        StatsProvider.get(StatsCapability.INSTANCE, attacker).ifPresent(stats ->
                stats.getResources().addBoostedTrainingPoints(Math.max(1.0, event.getAmount())));
    }
}
