/*
 * Guards each step of the DMZ Ultra Angel path. Each guarding handler reads the player's stored
 * path stage and career rank, then asks DivinePathLock and AngelOfficeData whether the step may
 * proceed. If either refuses, the target method is cancelled with a neutral result. The offered
 * teacher can also be replaced by a universe the player selected through AngelUniverseService.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.AngelOfficeData;
import com.alviren.kaipath.AngelUniverseService;
import com.alviren.kaipath.DivinePathLock;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.dmzultra.angelpath.AngelPath", remap = false)
public abstract class UltraAngelPathLockMixin {
    @Inject(method = "offeredTeacher", at = @At("HEAD"), cancellable = true, require = 0)
    private static void kaipath$selectedUniverse(ServerPlayer player, CallbackInfoReturnable<Integer> cir) {
        int selected = AngelUniverseService.requestedTeacher(player.m_20148_());
        // A selection of 0 means none was made, and the target's own choice of teacher is used.
        if (selected != 0) cir.setReturnValue(selected);
    }

    @Inject(method = {"begin", "advance"}, at = @At("HEAD"), cancellable = true, require = 0)
    private static void kaipath$guardProgress(ServerPlayer player, CallbackInfo ci) {
        // This is the stage being entered: the stored stage plus one, clamped to 1..7. So stage 0
        // checks stage 1, and stage 7 checks 7 again.
        int nextStage = Math.min(7, Math.max(1,
                player.getPersistentData().m_128469_("PlayerPersisted").m_128469_("dmzultra_angel_path")
                        .m_128451_("stage") + 1));
        // The divine path lock is checked first, and the office check runs only if the lock allows
        // the step.
        if (DivinePathLock.reject(player, DivinePathLock.Path.ANGEL)
                || AngelOfficeData.reject(player, nextStage,
                        player.getPersistentData().m_128469_("PlayerPersisted").m_128469_("dmzultra_angel_career")
                                .m_128451_("rank"), AngelOfficeData.offeredTeacher(player)))
            ci.cancel();
    }

    @Inject(method = "enrol", at = @At("HEAD"), cancellable = true, require = 0)
    private static void kaipath$guardEnrollment(ServerPlayer player, int teacher,
                                                 CallbackInfoReturnable<Boolean> cir) {
        // Enrolment checks the current stage, raised to at least 1, against the teacher being
        // enrolled under rather than the offered one. A refusal returns false.
        if (DivinePathLock.reject(player, DivinePathLock.Path.ANGEL)
                || AngelOfficeData.reject(player, Math.max(1,
                        player.getPersistentData().m_128469_("PlayerPersisted").m_128469_("dmzultra_angel_path")
                                .m_128451_("stage")),
                        player.getPersistentData().m_128469_("PlayerPersisted").m_128469_("dmzultra_angel_career")
                                .m_128451_("rank"), teacher)) cir.setReturnValue(false);
    }

    @Inject(method = "finish", at = @At("HEAD"), cancellable = true, require = 0)
    private static void kaipath$guardCompletion(ServerPlayer player,
                                                 CallbackInfoReturnable<List<String>> cir) {
        // Completion is always checked as stage 7, and a refusal returns an empty list.
        if (DivinePathLock.reject(player, DivinePathLock.Path.ANGEL)
                || AngelOfficeData.reject(player, 7,
                        player.getPersistentData().m_128469_("PlayerPersisted").m_128469_("dmzultra_angel_career")
                                .m_128451_("rank"), AngelOfficeData.offeredTeacher(player)))
            cir.setReturnValue(List.of());
    }

    @Inject(method = "setTeacher", at = @At("HEAD"), cancellable = true, require = 0)
    private static void kaipath$teacherSlots(ServerPlayer player, int teacher,
                                              CallbackInfoReturnable<Boolean> cir) {
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        // The raw stored stage is used here, with no clamp. A refusal returns false, and
        // setTeacher's body is skipped.
        if (AngelOfficeData.reject(player, persisted.m_128469_("dmzultra_angel_path").m_128451_("stage"),
                persisted.m_128469_("dmzultra_angel_career").m_128451_("rank"), teacher))
            cir.setReturnValue(false);
    }
}
