/*
 * Draws up to five tinted uniform layers over a GeckoLib player's bones, using the client-side
 * uniform state for that player's UUID. preRender drops the cache of fitted cubes whenever a
 * different baked model instance arrives, so fitted geometry is reused only with the model it was
 * built from. renderForBone picks the uniform part for the bone, fits its cubes once, and renders
 * them once per visible outfit layer with that layer's mask texture and colour.
 */
package com.alviren.kaipath;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.awt.Color;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/** GeckoLib layer that draws the Supreme Kai uniform over the player's bones. */
public final class SupremeKaiGeoUniformLayer<T extends AbstractClientPlayer & GeoAnimatable>
        extends GeoRenderLayer<T> {
    /**
     * Keyed by bone identity, not equals, and valid only for fittedModel.
     */
    private final Map<GeoBone, List<GeoCube>> fittedCubes = new IdentityHashMap<>();
    private BakedGeoModel fittedModel;

    public SupremeKaiGeoUniformLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }

    @Override
    public void preRender(PoseStack poseStack, T player, BakedGeoModel bakedModel,
            RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
            float partialTick, int packedLight, int packedOverlay) {
        if (fittedModel != bakedModel) {
            fittedCubes.clear();
            fittedModel = bakedModel;
        }
    }

    @Override
    public void renderForBone(PoseStack poseStack, T player, GeoBone bone, RenderType renderType,
            MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
            int packedLight, int packedOverlay) {
        ClientSupremeUniformState.State state =
                ClientSupremeUniformState.state(player.m_20148_());
        // Stops when the uniform is off, when the player's m_20145_ check is true, or when the
        // bone is hidden.
        if (!state.on() || player.m_20145_() || bone.isHidden())
            return;

        KaiOutfit outfit = state.outfit();
        KaiUniformGeometry.Part part =
                KaiUniformGeometry.partFor(bone.getName());
        if (part == null || bone.getCubes().isEmpty())
            return;
        boolean arm =
                part == KaiUniformGeometry.Part.LEFT_ARM
                        || part == KaiUniformGeometry.Part.RIGHT_ARM;
        // Arm bones are drawn only for outfits that cover arms.
        if (!outfit.coversArms() && arm)
            return;

        List<GeoCube> cubes =
                fittedCubes.computeIfAbsent(bone, b -> KaiUniformGeometry.fit(b, part));
        try {
            for (int i = 0; i < 5; i++) {
                if (!outfit.visible(i))
                    continue;
                // Bit i of rgbParts marks layer i as rainbow, so rgbParts 0b00101 cycles layers 0
                // and 2.
                boolean rainbow = (state.rgbParts() & 1 << i) != 0;
                // Rainbow hue loops every 6000 ms; 1500 ms into a cycle gives hue 0.25, fully
                // saturated and bright, with alpha bits masked off.
                int rgb = rainbow ? Color.HSBtoRGB(System.currentTimeMillis() % 6000L
                        / 6000.0F, 1.0F, 1.0F) & 0xFFFFFF : outfit.color(i);
                // Channels are split from the packed 0xRRGGBB value, so 0xFF8000 gives red 1.0,
                // green 128/255 and blue 0.
                renderCubes(poseStack, cubes, bufferSource,
                        KaiOutfitTextures.mask(i, outfit.style()),
                        packedLight, ((rgb >> 16) & 255) / 255.0F, ((rgb >> 8) & 255) / 255.0F,
                        (rgb & 255) / 255.0F);
            }
        } finally {
            // The buffer for the incoming render type is requested again after the mask layers,
            // including when drawing throws.
            bufferSource.m_6299_(renderType);
        }
    }

    private void renderCubes(PoseStack poseStack, List<GeoCube> cubes,
            MultiBufferSource bufferSource, ResourceLocation texture, int packedLight, float red,
            float green, float blue) {
        // One render type and buffer per mask texture, shared by every cube of the bone.
        RenderType type = RenderType.m_110458_(texture);
        VertexConsumer vertices = bufferSource.m_6299_(type);
        for (GeoCube cube : cubes) {
            // Each cube is drawn between a matched pair of pose-stack calls, the second in finally
            // so the stack stays balanced if renderCube throws.
            poseStack.m_85836_();
            try {
                getRenderer().renderCube(poseStack, cube, vertices, packedLight,
                        OverlayTexture.f_118083_, red, green, blue, 1.0F);
            } finally {
                poseStack.m_85849_();
            }
        }
    }
}
