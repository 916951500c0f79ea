/*
 * Carries one player's planetary gravity state from the server menu handler to the client screen,
 * where it decides which actions are enabled and what they cost, using the server's own cost
 * formula.
 */
package com.alviren.kaipath;

import net.minecraft.network.FriendlyByteBuf;

/** Network view for planetary gravity controls. */
public record PlanetGravitySnapshot(boolean present, long planet, double natural, boolean overridden, double current,
                                    double effective, double minimum, double maximum, long energy, int baseCost,
                                    double perG, long cooldown, boolean authorized, boolean enabled, String message) {
    /**
     * decode must read fields in exactly this order and type; a null message is written as empty,
     * and 512 is the limit both ways.
     */
    public void encode(FriendlyByteBuf b) {
        b.writeBoolean(present); b.writeLong(planet); b.writeDouble(natural); b.writeBoolean(overridden);
        b.writeDouble(current); b.writeDouble(effective); b.writeDouble(minimum); b.writeDouble(maximum);
        b.writeLong(energy); b.writeInt(baseCost); b.writeDouble(perG); b.writeLong(cooldown); b.writeBoolean(authorized);
        b.writeBoolean(enabled); b.m_130072_(message == null ? "" : message, 512);
    }
    public static PlanetGravitySnapshot decode(FriendlyByteBuf b) {
        return new PlanetGravitySnapshot(b.readBoolean(), b.readLong(), b.readDouble(), b.readBoolean(), b.readDouble(),
                b.readDouble(), b.readDouble(), b.readDouble(), b.readLong(), b.readInt(), b.readDouble(),
                b.readLong(), b.readBoolean(), b.readBoolean(), b.m_130136_(512));
    }
    public long cost(double target) { return PlanetGravityService.energyCost(current, target, baseCost, perG); }
    /**
     * Without an override a target equal to current is allowed, matching the server, which only
     * rejects a value equal to the saved one.
     */
    public boolean canSet(double target) {
        return ready() && PlanetGravityData.valid(target) && target >= minimum && target <= maximum
                && (!overridden || Double.compare(current, target) != 0) && energy >= cost(target);
    }
    public boolean canReset() { return ready() && overridden && energy >= cost(natural); }
    /**
     * cooldown is the remaining ticks at send time and is not counted down here, so actions stay
     * disabled until a newer snapshot arrives.
     */
    private boolean ready() { return present && authorized && enabled && cooldown == 0; }
}
