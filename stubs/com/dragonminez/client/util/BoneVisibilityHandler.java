// Stand-in for DragonMineZ: BoneVisibilityHandler, shows or hides player model bones by the character.
package com.dragonminez.client.util;

import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;

import net.minecraft.client.player.AbstractClientPlayer;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class BoneVisibilityHandler {
    /** Shows the tail bones only for a Saiyan that still has its tail. */
    public static void updateVisibility(BakedGeoModel model, AbstractClientPlayer player, GeoRenderLayer<?> renderer) {
        if (model == null || player == null) return;
        StatsData stats = StatsProvider.of(player);
        boolean tail = "saiyan".equals(stats.getCharacter().getRace()) && stats.getCharacter().isHasSaiyanTail();
        setBonesHidden(model, !tail, "tail1", "tail1m");
    }

    public static void setBonesHidden(BakedGeoModel model, boolean hidden, String... bones) {
        for (String bone : bones) model.getBone(bone).ifPresent(b -> b.setHidden(hidden));
    }
}
