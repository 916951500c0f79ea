// Stand-in for Minecraft 1.20.1: ParticleOptions, what a particle effect is made of (particles are not drawn here).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
