// Stand-in for Minecraft 1.20.1: ConstantValue, a fixed loot number (only the members kaipath calls).
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.RandomSource;

public class ConstantValue implements NumberProvider {
    private final float value;

    private ConstantValue(float value) {
        this.value = value;
    }

    public static ConstantValue m_165692_(float value) { return new ConstantValue(value); }

    @Override
    public float getFloat(RandomSource random) { return value; }
}
