// Stand-in for Minecraft 1.20.1: MobEffect, a kind of status effect (only the members kaipath and the stand-ins call).
package net.minecraft.world.effect;

public class MobEffect {
    private final MobEffectCategory category;

    /** The colour (particles) is not kept: the stand-in draws no particles. */
    public MobEffect(MobEffectCategory category, int color) {
        this.category = category;
    }
}
