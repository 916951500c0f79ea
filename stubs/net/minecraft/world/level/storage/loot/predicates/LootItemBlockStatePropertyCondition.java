// Stand-in for Minecraft 1.20.1: LootItemBlockStatePropertyCondition, passing when the broken block is the given block
// with the given property values.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.Map;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class LootItemBlockStatePropertyCondition implements LootItemCondition {
    private final Block block;
    private final Map<String, String> properties;

    public LootItemBlockStatePropertyCondition(Block block, Map<String, String> properties) {
        this.block = block;
        this.properties = Map.copyOf(properties);
    }

    @Override
    public boolean test(RandomSource random, BlockState state) {
        return state != null && state.m_60734_() == block && state.valueNames().entrySet().containsAll(properties.entrySet());
    }
}
