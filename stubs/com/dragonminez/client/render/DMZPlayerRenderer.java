// Stand-in for DragonMineZ: DMZPlayerRenderer, the GeckoLib player renderer (drawing is a no-op here).
package com.dragonminez.client.render;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class DMZPlayerRenderer<T extends AbstractClientPlayer & GeoAnimatable> extends GeoEntityRenderer<T> {
    public DMZPlayerRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context, model);
    }
}
