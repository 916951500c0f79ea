/*
 * Gates and adjusts the Destroyer role flow in DestroyerRoleService. Opening can be taken over by
 * an Ultra conversation, and actions sent without a master id are rerouted to a nearby master.
 * Players rejected by NoeaDestroyerCompat are stopped from candidacy, apprenticeship, appointment
 * and the final audience. Candidacy registry writes go through DestroyerEnrollment. Successful
 * Hakai fires award divine bond, and the Destroyer energy cap grows by the shared-fate percentage.
 */
package com.alviren.kaipath.mixin;

import com.butterjaffa.noeabosses.DestroyerAction;
import com.butterjaffa.noeabosses.DestroyerRank;
import com.butterjaffa.noeabosses.DestroyerRoleSavedData;
import com.butterjaffa.noeabosses.DestroyerRoleService;
import com.alviren.kaipath.DestroyerEnrollment;
import com.alviren.kaipath.DestroyerMenuUniverseCompat;
import com.alviren.kaipath.DivineLinkService;
import com.alviren.kaipath.KaiSavedData;
import com.alviren.kaipath.NoeaDestroyerCompat;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.butterjaffa.noeabosses.DestroyerRoleService", remap = false, priority = 1100)
public abstract class DestroyerRoleServiceMixin {

    @Inject(method = "open", at = @At("HEAD"), cancellable = true, remap = false)
    private static void kaipath$openUltraBeforeBeerusResolver(ServerPlayer p, int masterId,
            boolean openScreen, String error, CallbackInfo ci) {
        // This only applies when a screen is requested. If the Ultra conversation opens, the
        // original open, including its sync call, is skipped.
        if (openScreen && DestroyerMenuUniverseCompat.openUltraConversation(p, masterId)) {
            ci.cancel();
        }
    }

    @Inject(method = "handle", at = @At("HEAD"), cancellable = true, remap = false)
    private static void kaipath$restoreNearbyConversation(ServerPlayer p, DestroyerAction action,
            int masterId, CallbackInfo ci) {
        // Only a negative master id is rerouted; a valid id or a null action falls through to the
        // original handler.
        if (masterId >= 0 || action == null) return;
        switch (action) {
            case OPEN,
                    BEGIN_CANDIDACY,
                    TRAIN_WITH_WHIS,
                    ATTEMPT_NEXT_TRIAL,
                    ACCEPT_APPRENTICESHIP,
                    SEEK_APPOINTMENT -> {
                int nearby = DestroyerEnrollment.nearbyMaster(p, action);
                // When no master is nearby, the original handler runs with the negative id.
                if (nearby >= 0) {
                    // On this re-entry the id is non-negative, so this injector returns at once
                    // and the original runs with the found master.
                    DestroyerRoleService.handle(p, action, nearby);
                    ci.cancel();
                }
            }
            default -> {}
        }
    }

    @Inject(method = "open",
            at = @At(value = "INVOKE",
                    target = "Lcom/butterjaffa/noeabosses/DestroyerRoleService;sync(Lnet/minecraft/server/level/ServerPlayer;IZLjava/lang/String;)V"),
            remap = false)
    private static void kaipath$syncMenuUniverse(ServerPlayer p, int masterId, boolean openScreen,
            String error, CallbackInfo ci) {
        // This runs just before the sync call inside open, and only for screen openings, so the
        // menu universe is set before the data is sent.
        if (openScreen) DestroyerMenuUniverseCompat.beforeOpen(p, masterId);
    }

    @Inject(method = "beginCandidacy",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private static void kaipath$requireDestroyerConversation(ServerPlayer p, int masterId, CallbackInfo ci) {
        // rejectStart is not consulted when the compat check has already rejected the player.
        if (NoeaDestroyerCompat.rejectDestroyer(p)
                || DestroyerEnrollment.rejectStart(p, masterId)) {
            ci.cancel();
        }
    }

    @Redirect(method = "beginCandidacy",
            at = @At(value = "INVOKE",
                    target = "Lcom/butterjaffa/noeabosses/DestroyerRoleSavedData;initiate(Ljava/util/UUID;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;J)Lcom/butterjaffa/noeabosses/DestroyerRoleSavedData$Result;"),
            require = 1,
            remap = false)
    private static DestroyerRoleSavedData.Result kaipath$voluntaryRegistryWrite(DestroyerRoleSavedData registry,
            UUID player, String destroyer, String masterName, String pathName, long gameTime) {
        // The registry and every argument are passed through unchanged, so DestroyerEnrollment
        // decides whether and how the write happens.
        return DestroyerEnrollment.initiateFromConversation(
                registry, player, destroyer, masterName, pathName, gameTime);
    }

    /**
     * require = 0 lets loading continue if neither method matches. Matched methods get the same
     * rejection as beginCandidacy.
     */
    @Inject(method = {"acceptApprenticeship", "seekAppointment"},
            at = @At("HEAD"), cancellable = true, require = 0)
    private static void kaipath$blockDestroyer(ServerPlayer p, int masterId, CallbackInfo ci) {
        if (NoeaDestroyerCompat.rejectDestroyer(p)) ci.cancel();
    }

    /**
     * Setting the return value at HEAD cancels the original, so the method answers false for every
     * player.
     */
    @Inject(method = "initiateFromStoryProgress",
            at = @At("HEAD"),
            cancellable = true,
            require = 1,
            remap = false)
    private static void kaipath$blockStoryDestroyer(ServerPlayer p,
            CallbackInfoReturnable<Boolean> cir) {
        // Story progress never initiates a Universe Destroyer.
        cir.setReturnValue(false);
    }

    @Inject(method = "completeZenoAudienceAndAppoint",
            at = @At("HEAD"),
            cancellable = true,
            require = 0)
    private static void kaipath$blockFinalAppointment(ServerPlayer p,
            CallbackInfoReturnable<Boolean> cir) {
        // Rejected players get false and skip the appointment; all other players run the original.
        if (NoeaDestroyerCompat.rejectDestroyer(p)) cir.setReturnValue(false);
    }

    @Inject(method = "commitHakaiTechniqueFire", at = @At("RETURN"), remap = false, require = 0)
    private static void kaipath$bondAnyHakai(ServerPlayer p, boolean beam,
            CallbackInfoReturnable<Boolean> cir) {
        // Boolean.TRUE.equals treats a null result as failure, so bond is only awarded on a true
        // return.
        if (Boolean.TRUE.equals(cir.getReturnValue())) {
            DivineLinkService.awardDestroyerActionBond(
                    p, KaiSavedData.get(p.m_284548_()).bondDestroyerHakai());
        }
    }

    @Inject(method = "energyCap", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void kaipath$sharedFateEnergyCap(DestroyerRank rank,
            CallbackInfoReturnable<Integer> cir) {
        // Only the DESTROYER rank gets the bonus, and a percentage of zero or below leaves the cap
        // as returned.
        if (rank != DestroyerRank.DESTROYER) return;
        int pct = DivineLinkService.sharedDestroyerPoolPercent();
        if (pct <= 0) return;
        int base = cir.getReturnValue();
        // For example, a base of 1,000 at 25 percent becomes 1,250. Integer division drops
        // fractions, so a base of 3 at 25 percent gains nothing.
        cir.setReturnValue(base + ((base * pct) / 100));
    }

}
