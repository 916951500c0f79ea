/*
 * Draws mentors with GeckoLib through KaiMentorModel and sets f_114477_ to 0.4F.
 */
package com.alviren.kaipath;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class KaiMentorRenderer extends GeoEntityRenderer<KaiMentorEntity> {
    public KaiMentorRenderer(EntityRendererProvider.Context context){ super(context,new KaiMentorModel()); this.f_114477_=0.4F; }
}
