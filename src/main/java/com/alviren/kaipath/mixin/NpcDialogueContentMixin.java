/*
 * When DMZ builds the root dialogue options for the NPC whose id is oldkai, appends one option
 * whose action asks the server, over KaiNetwork, for Old Kai's path. The option type is found by
 * name, the option is built through its static of factory, and the new list replaces the method's
 * return value.
 */
package com.alviren.kaipath.mixin;

import com.alviren.kaipath.KaiNetwork;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Adds Old Kai's path option to DMZ's dialogue options, created through reflection. */
@Pseudo
@Mixin(targets = "com.dragonminez.client.gui.dialogue.NpcDialogueContent", remap = false)
public abstract class NpcDialogueContentMixin {
    @Shadow @Final private String npcId;

    @Inject(method = "rootOptions", at = @At("RETURN"), cancellable = true, remap = false)
    private void kaipath$oldKaiOption(CallbackInfoReturnable<List<?>> cir) {
        // The id check ignores case, and every other NPC keeps its options unchanged.
        if (!"oldkai".equalsIgnoreCase(npcId)) return;
        try {
            Class<?> option = Class.forName("com.dragonminez.client.gui.dialogue.DialogueOption");
            Method factory = option.getDeclaredMethod("of", String.class, Component.class, Runnable.class);
            factory.setAccessible(true);
            Runnable request = () -> KaiNetwork.CHANNEL.sendToServer(new KaiNetwork.RequestOldKaiPathPacket());
            // Copies the returned options into a new ArrayList before appending, so the list DMZ
            // returned is not modified in place.
            List<Object> options = new ArrayList<>((Collection<?>) cir.getReturnValue());
            options.add(factory.invoke(null, "kaipath:old_kai", Component.m_237113_("DMZ Ultra: Kai Path"), request));
            cir.setReturnValue(options);
        } catch (ReflectiveOperationException e) {
            // A reflection failure is rethrown rather than swallowed, so the dialogue call fails
            // instead of quietly leaving out the option.
            throw new IllegalStateException("DMZ dialogue API changed: cannot add Old Kai's path option", e);
        }
    }
}
