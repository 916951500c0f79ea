/*
 * Binds the mentor entity type from KaiMentorRegistry to KaiMentorRenderer when renderers are
 * registered on the client-only mod event bus.
 */
package com.alviren.kaipath;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="kaipath",bus=Mod.EventBusSubscriber.Bus.MOD,value=Dist.CLIENT)
public final class KaiMentorClient {
    @SubscribeEvent public static void renderers(EntityRenderersEvent.RegisterRenderers e) {
        e.registerEntityRenderer(KaiMentorRegistry.MENTOR.get(), KaiMentorRenderer::new);
    }
}
