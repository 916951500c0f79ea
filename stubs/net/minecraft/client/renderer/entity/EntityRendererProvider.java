// Stand-in for Minecraft 1.20.1: EntityRendererProvider, a factory of entity renderers from a Context.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
    }
}
