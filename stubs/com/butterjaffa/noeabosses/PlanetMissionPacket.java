// Stand-in for Noea Bosses: PlanetMissionPacket, a planet's mission data as shown to a client.
package com.butterjaffa.noeabosses;

public record PlanetMissionPacket(long id, int faction, String objective, boolean active) {
}
