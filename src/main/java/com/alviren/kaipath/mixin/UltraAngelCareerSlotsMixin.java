/*
 * Blocks a direct Angel career rank change when AngelOfficeData rejects the player's stored path
 * stage and teacher for the new rank.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.AngelOfficeData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo @Mixin(targets = "com.dmzultra.angelpath.AngelCareer", remap = false)
public abstract class UltraAngelCareerSlotsMixin {
    @Inject(method = "setRank", at = @At("HEAD"), cancellable = true, require = 0)
    private static void kaipath$careerSlots(Player player, int rank, CallbackInfo ci) {
        // Non-server players and ranks of 0 or below skip the check, so setting a rank of 0 or
        // less is never blocked here.
        if (!(player instanceof ServerPlayer server) || rank <= 0) return;
        CompoundTag persisted = server.getPersistentData().m_128469_("PlayerPersisted");
        var path = persisted.m_128469_("dmzultra_angel_path");
        // Unlike the promotion guard, this checks the requested rank itself. Cancelling leaves
        // setRank's body unrun.
        if (AngelOfficeData.reject(server, path.m_128451_("stage"), rank, path.m_128451_("teacher")))
            ci.cancel();
    }
}
