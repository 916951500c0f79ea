// Stand-in for Minecraft 1.20.1 with Forge: LootPool and its Builder (rolls, conditions, entries), with only the members kaipath calls.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool {
    private final String name;
    private final NumberProvider rolls;
    private final List<LootItemCondition> conditions;
    private final List<LootPoolEntryContainer> entries;

    private LootPool(String name, NumberProvider rolls, List<LootItemCondition> conditions, List<LootPoolEntryContainer> entries) {
        this.name = name;
        this.rolls = rolls;
        this.conditions = List.copyOf(conditions);
        this.entries = List.copyOf(entries);
    }

    public static Builder m_79043_() { return new Builder(); }

    public String getName() { return name; }

    public List<LootPoolEntryContainer> getEntries() { return entries; }

    /** When every condition passes, each roll adds the stack of one entry picked at random. */
    void roll(RandomSource random, BlockState state, List<ItemStack> into) {
        if (entries.isEmpty() || !conditions.stream().allMatch(c -> c.test(random, state))) return;
        // Here every entry is equally likely and no bonus rolls are added. Minecraft picks entries
        // by their weight and adds bonus rolls scaled by luck.
        for (int i = (int) rolls.getFloat(random); i > 0; i--)
            into.add(entries.get((int) (random.nextFloat() * entries.size())).createItemStack());
    }

    public static class Builder {
        private String name;
        private NumberProvider rolls = ConstantValue.m_165692_(1.0F);
        private final List<LootItemCondition> conditions = new ArrayList<>();
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder m_165133_(NumberProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder m_79080_(LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return this;
        }

        public Builder m_79076_(LootPoolEntryContainer.Builder entry) {
            entries.add(entry.build());
            return this;
        }

        public LootPool m_79082_() { return new LootPool(name, rolls, conditions, entries); }
    }
}
