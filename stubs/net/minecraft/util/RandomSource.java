// Stand-in for Minecraft 1.20.1: RandomSource, a seeded random number source (only the members kaipath and the stand-ins call).
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
    private final Random random;

    public RandomSource(long seed) {
        this.random = new Random(seed);
    }

    public static RandomSource create() { return new RandomSource(new Random().nextLong()); }

    public double m_188500_() { return random.nextDouble(); }

    public float nextFloat() { return random.nextFloat(); }
}
