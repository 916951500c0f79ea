package com.alviren.kaipath.mixin;

import com.alviren.kaipath.RestorationPopulationService;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the restoration population service decide how an entity is added to
 * the level; a null answer leaves the normal spawn untouched.
 */
@Mixin(value = ServerLevel.class, remap = false)
public abstract class RestorationPopulationSpawnMixin {
    /**
     * Runs at HEAD. A non-null answer cancels the normal add and becomes its result, so the
     * service must do any adding itself.
     */
    @Inject(method = "m_7967_", at = @At("HEAD"), cancellable = true)
    private void kaipath$chosenPopulation(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        Boolean result = RestorationPopulationService.addPopulation((ServerLevel) (Object) this, entity);
        if (result != null) cir.setReturnValue(result);
    }
}
