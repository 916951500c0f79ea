/*
 * Attaches the Supreme Kai uniform render layer to each DragonMineZ player renderer as it is
 * constructed.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.SupremeKaiGeoUniformLayer;
import com.dragonminez.client.render.DMZPlayerRenderer;

import net.minecraft.client.player.AbstractClientPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

@Mixin(targets = "com.dragonminez.client.render.DMZPlayerRenderer", remap = false)
public abstract class DMZPlayerUniformLayerMixin<T extends AbstractClientPlayer & GeoAnimatable> {
    /**
     * At the constructor tail, the renderer's own setup has already finished when the layer is
     * added.
     */
    @Inject(method = "<init>", at = @At("TAIL"), remap = false)
    private void kaipath$addSupremeUniform(CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not a subtype of the
        // renderer at compile time, although at runtime this is the renderer.
        var renderer = (DMZPlayerRenderer<T>) (Object) this;
        renderer.addRenderLayer(new SupremeKaiGeoUniformLayer<>(renderer));
    }
}
