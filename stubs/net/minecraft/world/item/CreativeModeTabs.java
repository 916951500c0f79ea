// Stand-in for Minecraft 1.20.1: CreativeModeTabs, the keys of vanilla creative tabs (only the members kaipath calls).
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    private static final ResourceKey<Registry<CreativeModeTab>> REGISTRY =
            ResourceKey.m_135788_(new ResourceLocation("minecraft", "creative_mode_tab"));
    /** Tools and utilities: the tab kaipath puts the charge pad and the music discs in. */
    public static final ResourceKey<CreativeModeTab> f_256869_ =
            ResourceKey.m_135785_(REGISTRY, new ResourceLocation("minecraft", "tools_and_utilities"));

    private CreativeModeTabs() {}
}
