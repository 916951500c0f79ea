// Stand-in for Minecraft 1.20.1: MobEffects, with only the constants kaipath calls.
package net.minecraft.world.effect;

public final class MobEffects {
    /** Regeneration. */
    public static final MobEffect f_19605_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0xCD5CAB);

    private MobEffects() {}
}
