// Stand-in for DMZ Ultra: PlanetMissionPacket, a planet's mission state as sent to its visitors.
package com.dmzultra.space.mission;

import net.minecraft.network.FriendlyByteBuf;

/** status 0 = open encounter; owner = who holds the planet (or the population label). */
public record PlanetMissionPacket(long id, int status, int faction, int kills, int target, int stage, String owner,
                                  boolean active, boolean own, boolean hidden, boolean canStart, boolean canConquer) {
    public static void encode(PlanetMissionPacket m, FriendlyByteBuf b) {
        b.writeLong(m.id);
        b.writeInt(m.status);
        b.writeInt(m.faction);
        b.writeInt(m.kills);
        b.writeInt(m.target);
        b.writeInt(m.stage);
        b.m_130070_(m.owner);
        b.writeBoolean(m.active);
        b.writeBoolean(m.own);
        b.writeBoolean(m.hidden);
        b.writeBoolean(m.canStart);
        b.writeBoolean(m.canConquer);
    }

    public static PlanetMissionPacket decode(FriendlyByteBuf b) {
        return new PlanetMissionPacket(b.readLong(), b.readInt(), b.readInt(), b.readInt(), b.readInt(), b.readInt(),
                b.m_130277_(), b.readBoolean(), b.readBoolean(), b.readBoolean(), b.readBoolean(), b.readBoolean());
    }
}
