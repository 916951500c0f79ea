// Stand-in for Minecraft 1.20.1: Vec2 (a rotation pair x = pitch, y = yaw), with only the members kaipath calls.
package net.minecraft.world.phys;

public class Vec2 {
    public final float x;
    public final float f_82471_;

    public Vec2(float x, float y) {
        this.x = x;
        this.f_82471_ = y;
    }
}
