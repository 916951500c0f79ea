// Stand-in for Minecraft 1.20.1: MapColor, with only the constants kaipath calls (the stand-in draws no maps).
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor f_283906_ = new MapColor();
}
