/*
 * Applies the same lock on the God path to the optional DestroyerDomains class, and @Pseudo with
 * require = 0 tolerates that class being absent. Progression actions sent through handle are
 * stopped after the lock reason is shown via UltraPathFeedback.god. Rank assignments for a denied
 * player fail.
 */
package com.alviren.kaipath.mixin;

import com.butterjaffa.noeabosses.DestroyerAction;
import com.butterjaffa.noeabosses.DestroyerRank;
import com.alviren.kaipath.DivinePathLocks;
import com.alviren.kaipath.DivinePathPolicy;
import com.alviren.kaipath.UltraPathFeedback;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.dmzultra.divine.DestroyerDomains", remap = false)
public abstract class UltraDestroyerDomainsMixin {

    @Inject(method = "handle(Lnet/minecraft/server/level/ServerPlayer;"
            + "Lcom/butterjaffa/noeabosses/DestroyerAction;I)Z",
            at = @At("HEAD"), cancellable = true, require = 0)
    private static void kaipath$godAction(ServerPlayer player,
                                          DestroyerAction action, int masterId,
                                          CallbackInfoReturnable<Boolean> cir) {
        if (!DivinePathLocks.destroyerProgression(action)) return;
        String reason = DivinePathLocks.reason(player, DivinePathPolicy.Path.GOD);
        if (reason == null) return;
        UltraPathFeedback.god(player, reason);
        // A blocked action returns true rather than false, and the original handle body does not
        // run.
        cir.setReturnValue(true);
    }

    @Inject(method = "assign(Lnet/minecraft/server/level/ServerPlayer;"
            + "ILcom/butterjaffa/noeabosses/DestroyerRank;)Z",
            at = @At("HEAD"), cancellable = true, require = 0)
    private static void kaipath$godAssign(ServerPlayer player, int universe,
                                          DestroyerRank rank,
                                          CallbackInfoReturnable<Boolean> cir) {
        // Any rank other than NONE is checked against the lock, while assigning NONE always
        // reaches the original method.
        if (rank == DestroyerRank.NONE) return;
        if (DivinePathLocks.deny(player, DivinePathPolicy.Path.GOD)) {
            cir.setReturnValue(false);
        }
    }
}
