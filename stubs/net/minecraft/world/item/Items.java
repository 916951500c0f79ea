// Stand-in for Minecraft 1.20.1: Items, with only the constants kaipath calls.
package net.minecraft.world.item;

public final class Items {
    /** Air: the item of an empty stack. */
    public static final Item f_41852_ = new Item(new Item.Properties());
    /** A sword; the Angel staff borrows its tool behaviour. */
    public static final Item f_42383_ = new SwordItem(7.0, -2.4, 15, new Item.Properties());

    private Items() {}
}
