/*
 * Event carrying the player who destroyed a planet or other body, its id, an integer body kind,
 * and the Kai rank the player held before. Every value is set once in the constructor and exposed
 * read-only to listeners.
 */
package com.alviren.kaipath;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public final class KaiPlanetDestructionEvent extends Event {
    private final ServerPlayer player;
    private final long planetId;
    private final int bodyKind;
    private final KaiRank previousRank;

    public KaiPlanetDestructionEvent(ServerPlayer player, long planetId,
                                     int bodyKind, KaiRank previousRank) {
        this.player = player;
        this.planetId = planetId;
        this.bodyKind = bodyKind;
        this.previousRank = previousRank;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public long getPlanetId() {
        return planetId;
    }

    public int getBodyKind() {
        return bodyKind;
    }

    public KaiRank getPreviousRank() {
        return previousRank;
    }
}
