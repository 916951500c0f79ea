/*
 * Refuses an Angel career promotion when AngelOfficeData reports no vacant office, returning a
 * message instead of letting promote run.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.AngelOfficeData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo @Mixin(targets = "com.dmzultra.angelpath.AngelService", remap = false)
public abstract class UltraAngelCareerPromotionMixin {
    @Inject(method = "promote", at = @At("HEAD"), cancellable = true, require = 0)
    private static void kaipath$vacancy(ServerPlayer player, CallbackInfoReturnable<Component> cir) {
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        int rank = persisted.m_128469_("dmzultra_angel_career").m_128451_("rank");
        // Players already at rank 3 or above skip the office check, and promote runs unchanged.
        if (rank >= 3) return;
        var path = persisted.m_128469_("dmzultra_angel_path");
        // The check uses the target rank. At rank 1, for example, the stored path stage and
        // teacher are tested against rank 2, and a rejection makes the message promote's result,
        // so its body is skipped.
        if (AngelOfficeData.reject(player, path.m_128451_("stage"), rank + 1, path.m_128451_("teacher"))) {
            cir.setReturnValue(Component.m_237113_("No vacant Angel career office for this promotion."));
        }
    }
}
