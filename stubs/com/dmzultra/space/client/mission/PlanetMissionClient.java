// Stand-in for DMZ Ultra: PlanetMissionClient, the client's copy of the current planet mission.
package com.dmzultra.space.client.mission;

import com.dmzultra.space.mission.PlanetMissionPacket;

public final class PlanetMissionClient {
    private static volatile PlanetMissionPacket current;

    private PlanetMissionClient() {}

    public static PlanetMissionPacket current() { return current; }

    public static void receive(PlanetMissionPacket packet) { current = packet; }
}
