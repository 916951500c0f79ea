// Stand-in for Minecraft 1.20.1: LootItem, a loot entry giving one stack of an item (only the members kaipath calls).
package net.minecraft.world.level.storage.loot.entries;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class LootItem extends LootPoolEntryContainer {
    private final Item item;

    private LootItem(Item item) {
        this.item = item;
    }

    public static LootPoolEntryContainer.Builder m_79579_(Item item) { return () -> new LootItem(item); }

    @Override
    public ItemStack createItemStack() { return new ItemStack(item); }

    @Override
    public String toString() { return "LootItem[" + item + "]"; }
}
