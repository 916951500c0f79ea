// Stand-in for Minecraft 1.20.1: IntegerProperty, with only the members kaipath calls.
package net.minecraft.world.level.block.state.properties;

import java.util.stream.IntStream;

public class IntegerProperty extends Property<Integer> {
    protected IntegerProperty(String name, int min, int max) {
        super(name, IntStream.rangeClosed(min, max).boxed().toList());
    }

    public static IntegerProperty m_61631_(String name, int min, int max) {
        // Minecraft rejects these same ranges, but with separate messages for a bad min and a bad
        // max.
        if (min < 0 || max <= min) throw new IllegalArgumentException("Bad range for " + name + ": " + min + ".." + max);
        return new IntegerProperty(name, min, max);
    }
}
