/*
 * Picks each mentor's GeckoLib model and texture paths from FILES by universe, while all mentors
 * share a single animation file.
 */
package com.alviren.kaipath;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class KaiMentorModel extends GeoModel<KaiMentorEntity> {
    private static final String[] FILES={"","u01_anato","u02_pell","u03_ea","u04_kuru","u05_ogma","u06_fuwa","u07_shin","u08_iru","u09_roh","u10_gowasu","u11_kai","u12_agu"};
    /**
     * Clamping to 1..12 keeps the empty entry at index 0 out of use. Universe 7 gives u07_shin,
     * which becomes geo/kai_mentors/u07_shin.geo.json.
     */
    private static String file(KaiMentorEntity e){ return FILES[Math.max(1,Math.min(12,e.universe()))]; }
    @Override public ResourceLocation getModelResource(KaiMentorEntity e){ return new ResourceLocation("kaipath","geo/kai_mentors/"+file(e)+".geo.json"); }
    @Override public ResourceLocation getTextureResource(KaiMentorEntity e){ return new ResourceLocation("kaipath","textures/entity/kai_mentors/"+file(e)+".png"); }
    @Override public ResourceLocation getAnimationResource(KaiMentorEntity e){ return new ResourceLocation("kaipath","animations/kai_mentor.animation.json"); }
}
