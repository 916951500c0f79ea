// Stand-in for Minecraft 1.20.1 with Forge: Enchantment, with the items it can go on (only the members kaipath calls).
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Enchantment {
    private final Predicate<Item> category;

    /** category tells which items the enchantment fits, e.g. item -> item instanceof SwordItem. */
    public Enchantment(Predicate<Item> category) {
        this.category = category;
    }

    /** Forge: whether an enchanting table may put this enchantment on the stack. */
    public boolean canApplyAtEnchantingTable(ItemStack stack) { return category.test(stack.m_41720_()); }
}
