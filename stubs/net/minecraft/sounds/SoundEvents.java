// Stand-in for Minecraft 1.20.1: SoundEvents, with only the members kaipath calls (named after their fields).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_11736_ = named("f_11736_");
    public static final SoundEvent f_11739_ = named("f_11739_");
    public static final SoundEvent f_11860_ = named("f_11860_");
    public static final SoundEvent f_11887_ = named("f_11887_");
    public static final SoundEvent f_12275_ = named("f_12275_");
    public static final SoundEvent f_12513_ = named("f_12513_");

    private static SoundEvent named(String field) { return SoundEvent.m_262824_(new ResourceLocation("minecraft", field)); }
}
