/*
 * Refuses the enrolment-type requests of the DMZ Ultra Destroyer path for players that
 * DivinePathLock bars from it. It returns a refusal message in place of the target's result.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.DivinePathLock;
import com.dmzultra.host.DestroyerHost;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.dmzultra.divine.path.DestroyerPath", remap = false)
public abstract class UltraDestroyerPathLockMixin {
    /**
     * Descriptors for the three-int-less and four-argument request overloads; both are guarded by
     * the handlers below.
     */
    private static final String DESCRIPTOR_3 = "request(Lnet/minecraft/server/level/ServerPlayer;"
            + "Lcom/dmzultra/host/DestroyerHost$Request;I)Ljava/util/Optional;";
    /**
     * The same request with a second int argument. Both strings must match the target descriptors
     * exactly, since with require = 0 a mismatch silently applies the hook to nothing.
     */
    private static final String DESCRIPTOR_4 = "request(Lnet/minecraft/server/level/ServerPlayer;"
            + "Lcom/dmzultra/host/DestroyerHost$Request;II)Ljava/util/Optional;";

    private static boolean locked(ServerPlayer player) {
        return DivinePathLock.reject(player, DivinePathLock.Path.DESTROYER);
    }

    private static Optional<Component> refusal() {
        return Optional.of(Component.m_237113_("The path of Destruction is closed to you."));
    }

    @Inject(method = DESCRIPTOR_3, at = @At("HEAD"), cancellable = true, require = 0)
    private void kaipath$guardRequestSingle(ServerPlayer player, DestroyerHost.Request request, int first,
                                             CallbackInfoReturnable<Optional<Component>> cir) {
        // The three-argument overload reuses the four-argument guard, passing 0 as the second
        // value, which the guard never reads.
        kaipath$guardRequest(player, request, first, 0, cir);
    }

    @Inject(method = DESCRIPTOR_4, at = @At("HEAD"), cancellable = true, require = 0)
    private void kaipath$guardRequest(ServerPlayer player, DestroyerHost.Request request, int first, int second,
                                       CallbackInfoReturnable<Optional<Component>> cir) {
        String name = request.name();
        // Requests are matched by constant name, and only these five are gated. Every other
        // request goes through even for a locked player.
        boolean enrollment = name.equals("BEGIN_CANDIDACY") || name.equals("PLEDGE") || name.equals("TRAIN")
                || name.equals("ACCEPT_APPRENTICESHIP") || name.equals("SEEK_SEAT");
        // The lock is consulted only for an enrolment request. The refusal wraps a fixed message
        // in an Optional, and setting it skips the target method.
        if (enrollment && locked(player)) cir.setReturnValue(refusal());
    }
}
