// Stand-in for Minecraft 1.20.1: Rarity, the colour class of an item's name.
package net.minecraft.world.item;

public enum Rarity {
    COMMON, UNCOMMON, RARE, EPIC
}
