// Stand-in for Noea Bosses: DeepSpaceTravel, the dimension a planet's surface is visited in.
package com.butterjaffa.noeabosses;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class DeepSpaceTravel {
    public static final ResourceKey<Level> PLANET_SURFACE =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("noeabosses", "planet_surface"));

    private DeepSpaceTravel() {
    }
}
