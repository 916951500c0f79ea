// Stand-in for DragonMineZ: DMZEvent, the mod's player events posted on MinecraftForge.EVENT_BUS.
package com.dragonminez.common.events;

import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.techniques.KiAttackData;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class DMZEvent extends Event {
    private final Player player;
    private final StatsData statsData;

    public DMZEvent(Player player, StatsData statsData) {
        this.player = player;
        this.statsData = statsData;
    }

    public Player getPlayer() { return player; }
    public StatsData getStatsData() { return statsData; }

    /** A player casts a ki technique; canceling stops the cast. */
    @Cancelable
    public static class KiAttackCastEvent extends DMZEvent {
        private final KiAttackData kiAttack;

        public KiAttackCastEvent(Player player, StatsData statsData, KiAttackData kiAttack) {
            super(player, statsData);
            this.kiAttack = kiAttack;
        }

        public KiAttackData getKiAttack() { return kiAttack; }
    }

    /** A player charges ki this tick; canceling stops this tick's charge. */
    @Cancelable
    public static class KiChargeEvent extends DMZEvent {
        public KiChargeEvent(Player player, StatsData statsData) {
            super(player, statsData);
        }
    }

    /** Energy a player is about to regain; listeners may change the amount. */
    public static class EnergyRegenEvent extends DMZEvent {
        private double amount;

        public EnergyRegenEvent(Player player, StatsData statsData, double amount) {
            super(player, statsData);
            this.amount = amount;
        }

        public double getAmount() { return amount; }
        public void setAmount(double amount) { this.amount = amount; }
    }
}
