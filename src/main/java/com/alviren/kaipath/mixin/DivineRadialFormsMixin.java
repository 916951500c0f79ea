/*
 * Adds divine stack-form entries to DragonMineZ's radial form menu before the menu's node list is
 * finished.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.DivineRadialNode;
import com.dragonminez.client.gui.radial.RadialNode;
import com.dragonminez.common.stats.StatsData;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.dragonminez.client.gui.radial.nodes.RadialForms", remap = false)
public abstract class DivineRadialFormsMixin {
    /**
     * Running at the head of finish means the appended nodes are already in the list when the
     * original body reads it. Only the stackforms category gets divine nodes, and they are chosen
     * by the character's race.
     */
    @Inject(method = "finish", at = @At("HEAD"), remap = false)
    private static void kaipath$divineStacks(StatsData stats, String category, List<RadialNode> nodes, CallbackInfoReturnable<List<RadialNode>> cir) {
        if ("stackforms".equals(category)) DivineRadialNode.append(stats.getCharacter().getRace(), nodes);
    }
}
