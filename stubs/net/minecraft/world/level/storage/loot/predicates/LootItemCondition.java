// Stand-in for Minecraft 1.20.1: LootItemCondition, a check a loot pool must pass before it rolls (state: the broken block's, or null).
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface LootItemCondition {
    boolean test(RandomSource random, BlockState state);

    interface Builder {
        LootItemCondition build();
    }
}
