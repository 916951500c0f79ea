// Stand-in for Minecraft 1.20.1: LootItemCondition, a check a loot pool must pass before it rolls.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.util.RandomSource;

public interface LootItemCondition {
    boolean test(RandomSource random);

    interface Builder {
        LootItemCondition build();
    }
}
