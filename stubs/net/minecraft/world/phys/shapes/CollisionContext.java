// Stand-in for Minecraft 1.20.1: CollisionContext (only the members kaipath and the stand-ins call).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() { return Empty.INSTANCE; }

    enum Empty implements CollisionContext { INSTANCE }
}
