// Stand-in for Minecraft 1.20.1: EntityRenderer, with only the members kaipath calls (draws nothing).
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }
}
