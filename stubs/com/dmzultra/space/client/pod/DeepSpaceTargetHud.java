// Stand-in for DMZ Ultra: DeepSpaceTargetHud, the pod HUD (known landmarks and the surface mission panel).
package com.dmzultra.space.client.pod;

import com.dmzultra.space.catalogue.GalaxySync;
import com.dmzultra.space.client.mission.PlanetMissionClient;
import com.dmzultra.space.mission.DeepSpaceEncounterService;
import com.dmzultra.space.mission.PlanetMissionPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class DeepSpaceTargetHud {
    private static volatile List<GalaxySync.Landmark> landmarks = List.of();

    private DeepSpaceTargetHud() {}

    public static void landmarks(List<GalaxySync.Landmark> bodies) { landmarks = List.copyOf(bodies); }

    /** Title, population subtitle, owner line and mission progress of the planet below. */
    public static void drawSurfacePanel(GuiGraphics graphics) {
        PlanetMissionPacket mission = PlanetMissionClient.current();
        if (mission == null) return;
        Font font = Minecraft.m_91087_().f_91062_;
        graphics.m_280488_(font, "Planet " + mission.id(), 8, 8, 0xFFFFFFFF);
        graphics.m_280488_(font, Component.m_237115_(DeepSpaceEncounterService.populationKey(mission.faction())).getString(),
                8, 20, 0xFFB8C0D0);
        String owner = mission.owner();
        if (!owner.isBlank()) graphics.m_280488_(font, "Held by " + owner, 8, 32, 0xFFFFD080);
        if (mission.active()) graphics.m_280488_(font, mission.kills() + "/" + mission.target(), 8, 44, 0xFFFFFFFF);
    }
}
