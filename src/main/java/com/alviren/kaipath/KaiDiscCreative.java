/*
 * Subscribes on the mod bus to creative-tab building and adds nine KaiMusicDiscs entries, but only
 * for the tab whose key is CreativeModeTabs.f_256869_.
 */
package com.alviren.kaipath;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Adds the music discs to a vanilla creative tab. */
@Mod.EventBusSubscriber(modid = "kaipath", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class KaiDiscCreative {

    private KaiDiscCreative() {
    }

    @SubscribeEvent
    public static void addDiscs(BuildCreativeModeTabContentsEvent event) {
        // Keys are compared by reference. The build event for every other tab returns without
        // adding anything.
        if (event.getTabKey() != CreativeModeTabs.f_256869_) {
            return;
        }
        // A new disc added to loot in KaiDiscLoot also needs its own accept line here.
        event.accept(KaiMusicDiscs.DISC_GOHAN_SUPER_HERO);
        event.accept(KaiMusicDiscs.DISC_GOHAN_ANGER_ROCK);
        event.accept(KaiMusicDiscs.DISC_PERFECT_CELL);
        event.accept(KaiMusicDiscs.DISC_CLASH_OF_GODS);
        event.accept(KaiMusicDiscs.DISC_ULTIMATE_BATTLE);
        event.accept(KaiMusicDiscs.DISC_ANDROID_17);
        event.accept(KaiMusicDiscs.DISC_PERFECT_CELL_REMIX);
        event.accept(KaiMusicDiscs.DISC_GOGETA_THEME_REMIX);
        event.accept(KaiMusicDiscs.DISC_Z_BROLY_THEME);
    }
}
