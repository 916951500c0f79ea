// Stand-in for Minecraft 1.20.1: VertexConsumer (nothing is drawn here).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
