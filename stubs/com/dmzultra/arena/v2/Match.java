// Stand-in for DMZ Ultra: Match, an arena match between two fighters (countdown, fight, end).
package com.dmzultra.arena.v2;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class Match {
    public enum Kind { PVP_1V1, PVE, TEAM }

    public enum Phase { COUNTDOWN, FIGHT, ENDED, ABORTED }

    public record Fighter(UUID playerId, boolean isPlayer) {}

    public static final class Side {
        private final Fighter who;
        private boolean alive = true;

        Side(Fighter who) { this.who = who; }

        public Fighter who() { return who; }

        public boolean alive() { return alive; }
    }

    public static final int COUNTDOWN_TICKS = 60;
    private final Kind kind;
    private final Side a;
    private final Side b;
    private Phase phase = Phase.COUNTDOWN;
    private int countdown = COUNTDOWN_TICKS;

    public Match(Kind kind, Fighter a, Fighter b) {
        this.kind = kind;
        this.a = new Side(a);
        this.b = new Side(b);
    }

    public Kind kind() { return kind; }

    public Phase phase() { return phase; }

    public Side a() { return a; }

    public Side b() { return b; }

    public boolean involves(UUID player) {
        return player.equals(a.who.playerId()) || player.equals(b.who.playerId());
    }

    /** Counts down into the fight; a side whose player is gone or dead loses and the match ends. */
    public void tick(ServerLevel level, MinecraftServer server) {
        if (phase == Phase.COUNTDOWN && --countdown <= 0) phase = Phase.FIGHT;
        if (phase != Phase.FIGHT) return;
        for (Side side : new Side[]{a, b}) {
            if (!side.who.isPlayer()) continue;
            ServerPlayer player = server.m_6846_().m_11259_(side.who.playerId());
            if (player == null || !player.m_6084_()) side.alive = false;
        }
        if (!a.alive || !b.alive) {
            phase = Phase.ENDED;
            Guard.finished(this);
        }
    }

    public void abort(ServerLevel level, MinecraftServer server, String reason) {
        if (phase == Phase.ENDED || phase == Phase.ABORTED) return;
        phase = Phase.ABORTED;
        Guard.finished(this);
    }
}
