// Stand-in for Minecraft 1.20.1: NumberProvider, a loot number (e.g. how often a pool rolls).
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.RandomSource;

public interface NumberProvider {
    float getFloat(RandomSource random);
}
