/*
 * Rewrites the pool argument of the static byPool lookup before the method body runs, so the
 * lookup sees the canonical pool name from DivineLinkService.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.DivineLinkService;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Pseudo
@Mixin(targets = "com.dmzultra.divine.Domains", remap = false)
public abstract class UltraDomainPoolMixin {
    @ModifyVariable(method = "byPool", at = @At("HEAD"), ordinal = 0, argsOnly = true, remap = false)
    private static String kaipath$normalizeOfficePool(String pool) {
        String canonical = DivineLinkService.universePool(pool);
        // A null from universePool keeps the caller's pool unchanged; otherwise "universe_" is
        // collapsed, so a canonical "universe_7" reaches byPool as "universe7".
        return canonical == null ? pool : canonical.replace("universe_", "universe");
    }
}
