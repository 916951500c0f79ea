// Stand-in for Minecraft 1.20.1: LootPoolEntryContainer, one entry of a loot pool.
package net.minecraft.world.level.storage.loot.entries;

import net.minecraft.world.item.ItemStack;

public abstract class LootPoolEntryContainer {
    public abstract ItemStack createItemStack();

    public interface Builder {
        LootPoolEntryContainer build();
    }
}
