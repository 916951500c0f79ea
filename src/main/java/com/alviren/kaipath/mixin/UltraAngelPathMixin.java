/*
 * Gates the optional AngelPath class on DivinePathLocks. @Pseudo and require = 0 let the game load
 * even when that class or any target method is absent. Each hook runs at HEAD, so a locked player
 * is stopped before the original body runs. Actions that DivinePathLocks treats as angel
 * progression show the lock reason through UltraPathFeedback.angel. The other entry points are
 * refused silently, either by cancelling or by returning a failing value.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.DivinePathLocks;
import com.alviren.kaipath.DivinePathPolicy;
import com.alviren.kaipath.UltraPathFeedback;

import java.util.Collections;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.dmzultra.angelpath.AngelPath", remap = false)
public abstract class UltraAngelPathMixin {

    @Inject(method = "handle(Lnet/minecraft/server/level/ServerPlayer;"
            + "Lcom/dmzultra/angelpath/AngelPath$Action;J)V",
            at = @At("HEAD"), cancellable = true, require = 0)
    private static void kaipath$angelAction(ServerPlayer player,
                                            @Coerce Object action, long sequence,
                                            CallbackInfo ci) {
        // Actions that are not progression pass through untouched, and a null reason means the
        // player may proceed.
        if (!DivinePathLocks.angelProgression(action)) return;
        String reason = DivinePathLocks.reason(player, DivinePathPolicy.Path.ANGEL);
        if (reason == null) return;
        UltraPathFeedback.angel(player, reason);
        ci.cancel();
    }

    @Inject(method = {
            "begin(Lnet/minecraft/server/level/ServerPlayer;)V",
            "advance(Lnet/minecraft/server/level/ServerPlayer;)V",
            "startDrill(Lnet/minecraft/server/level/ServerPlayer;)V"},
            at = @At("HEAD"), cancellable = true, require = 0)
    private static void kaipath$angelProgression(ServerPlayer player,
                                                 CallbackInfo ci) {
        // Cancelling at HEAD skips begin, advance and startDrill entirely for a denied player.
        if (DivinePathLocks.deny(player, DivinePathPolicy.Path.ANGEL)) ci.cancel();
    }

    @Inject(method = {
            "enrol(Lnet/minecraft/server/level/ServerPlayer;I)Z",
            "setTeacher(Lnet/minecraft/server/level/ServerPlayer;I)Z"},
            at = @At("HEAD"), cancellable = true, require = 0)
    private static void kaipath$angelEnrol(ServerPlayer player, int teacher,
                                           CallbackInfoReturnable<Boolean> cir) {
        if (DivinePathLocks.deny(player, DivinePathPolicy.Path.ANGEL)) {
            // A denied enrolment or teacher change reports false to the caller without running the
            // original method.
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "finish(Lnet/minecraft/server/level/ServerPlayer;)Ljava/util/List;",
            at = @At("HEAD"), cancellable = true, require = 0)
    private static void kaipath$angelFinish(ServerPlayer player,
                                            CallbackInfoReturnable<List<String>> cir) {
        if (DivinePathLocks.deny(player, DivinePathPolicy.Path.ANGEL)) {
            // A denied finish returns an empty list and skips the original body.
            cir.setReturnValue(Collections.emptyList());
        }
    }
}
