/*
 * Hides a player's race tail bones on the client when BodyPartPreview reports that tail as
 * suppressed.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.ultra.consumers.legacymechanics.BodyPartPreview;
import com.dragonminez.client.util.BoneVisibilityHandler;

import net.minecraft.client.player.AbstractClientPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

@Mixin(targets = "com.dragonminez.client.util.BoneVisibilityHandler", remap = false)
public abstract class RaceTailSuppressMixin {

    private RaceTailSuppressMixin() {
    }

    /**
     * Injected at RETURN, so the hide runs after updateVisibility has set bone visibility for this
     * pass and is not undone by it. require = 0 lets loading continue if the method is absent.
     */
    @Inject(method = "updateVisibility(Lsoftware/bernie/geckolib/cache/object/BakedGeoModel;Lnet/minecraft/client/player/AbstractClientPlayer;Lsoftware/bernie/geckolib/renderer/layer/GeoRenderLayer;)V",
            at = @At("RETURN"), require = 0, remap = false)
    private static void ultra$suppressRaceTail(BakedGeoModel model, AbstractClientPlayer player,
                                               GeoRenderLayer<?> renderer, CallbackInfo callback) {
        try {
            // A null model or player skips the check entirely.
            if (model != null && player != null && BodyPartPreview.suppressesRaceTail(player)) {
                // Only the two bones tail1 and tail1m are hidden; every other bone keeps what
                // updateVisibility set.
                BoneVisibilityHandler.setBonesHidden(model, true, "tail1", "tail1m");
            }
        } catch (Throwable ignored) {
            // Hiding the tail is best-effort; failures are ignored.
        }
    }
}
