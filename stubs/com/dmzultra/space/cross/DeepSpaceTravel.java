// Stand-in for DMZ Ultra: DeepSpaceTravel, the deep-space and planet-surface dimensions and landing.
package com.dmzultra.space.cross;

import com.dmzultra.space.catalogue.SpaceSavedData;
import com.dmzultra.space.surface.PlanetRegionData;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class DeepSpaceTravel {
    private DeepSpaceTravel() {}

    public static final ResourceKey<Level> SPACE =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("dmzultra", "deep_space"));
    /** All landable bodies share this dimension; each has its own region (PlanetRegionData). */
    public static final ResourceKey<Level> PLANET_SURFACE =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("dmzultra", "planet_surface"));

    /**
     * Lands the player on a body whose surface region exists: teleports to the region centre and
     * records the body on the player, as Ultra's landing does. Returns false when the body has no
     * region yet (see DeepSpacePlanetBuilder.ensureGenerated).
     */
    public static boolean land(ServerPlayer player, long planetId) {
        ServerLevel surface = player.f_8924_.m_129880_(PLANET_SURFACE);
        if (surface == null) return false;
        PlanetRegionData.Region region = PlanetRegionData.get(surface).get(planetId);
        if (region == null) return false;
        SpaceSavedData.Chart chart = SpaceSavedData.get(surface).chart(planetId);
        CompoundTag tag = player.getPersistentData();
        tag.m_128356_("dmzultra_DeepSpacePlanetId", planetId);
        tag.m_128405_("dmzultra_DeepSpacePlanetBodyKind", region.moon() ? 1 : chart == null ? 0 : chart.kind());
        tag.m_128405_("dmzultra_DeepSpacePlanetTier", chart == null ? 1 : Math.max(1, chart.tier()));
        player.m_8999_(surface, region.x() + 0.5, 80.0, region.z() + 0.5, player.m_146908_(), player.m_146909_());
        return true;
    }
}
