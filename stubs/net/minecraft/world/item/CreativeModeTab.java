// Stand-in for Minecraft 1.20.1: CreativeModeTab, named by its registry key (the stand-in has no creative screen).
package net.minecraft.world.item;

public class CreativeModeTab {
}
