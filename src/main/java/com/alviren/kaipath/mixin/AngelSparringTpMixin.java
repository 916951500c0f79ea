/*
 * Redirects the boosted training-point award inside a DragonMineZ entity-hit lambda, so that
 * player-versus-player hits can be scaled by AngelSparring before the points are added.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.AngelSparring;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.character.Resources;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "com.dragonminez.server.events.players.TPGainEvents", remap = false)
public abstract class AngelSparringTpMixin {
    /**
     * The redirect receives the original call's receiver and amount, followed by the lambda's
     * captured event and stats. Scaling applies only when the event is not cancelled, the
     * resources belong to a server player who caused the damage, and the hurt entity is also a
     * server player.
     */
    @Redirect(method = "lambda$onEntityHit$6", at = @At(value = "INVOKE", target = "Lcom/dragonminez/common/stats/character/Resources;addBoostedTrainingPoints(D)V"))
    private static void kaipath$multiplySparringTp(Resources resources, double normal, LivingHurtEvent event, StatsData stats) {
        if (!event.isCanceled() && resources.getPlayer() instanceof ServerPlayer player && event.getSource().m_7639_() == player && event.getEntity() instanceof ServerPlayer opponent)
            normal = AngelSparring.multiplyExactHitTp(normal, player, opponent);
        // The award is always made, scaled or not, because this method stands in for the original
        // call.
        resources.addBoostedTrainingPoints(normal);
    }
}
