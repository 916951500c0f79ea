// Stand-in for DragonMineZ: TickHandler, the per-tick energy regeneration of a player.
package com.dragonminez.server.events.players;

import com.dragonminez.common.events.DMZEvent;
import com.dragonminez.common.stats.StatsData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;

public class TickHandler {
    /**
     * Regains energy for the elapsed seconds at the passive or charging rate; EnergyRegenEvent
     * listeners may change the amount before it is added.
     */
    public static void regenerateEnergy(ServerPlayer player, StatsData stats, boolean charging, double seconds) {
        double amount = stats.getEnergyRegenPerSecond(charging) * seconds;
        DMZEvent.EnergyRegenEvent event = new DMZEvent.EnergyRegenEvent(player, stats, amount);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getAmount() > 0) stats.getResources().addEnergy(event.getAmount());
    }
}
