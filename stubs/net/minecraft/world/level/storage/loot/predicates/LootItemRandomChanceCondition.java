// Stand-in for Minecraft 1.20.1: LootItemRandomChanceCondition, passing with a fixed probability (only the members kaipath calls).
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class LootItemRandomChanceCondition implements LootItemCondition {
    private final float probability;

    private LootItemRandomChanceCondition(float probability) {
        this.probability = probability;
    }

    public static LootItemCondition.Builder m_81927_(float probability) {
        return () -> new LootItemRandomChanceCondition(probability);
    }

    /**
     * Reads a random source, not Minecraft's loot context, and ignores the state.
     */
    @Override
    public boolean test(RandomSource random, BlockState state) { return random.nextFloat() < probability; }
}
