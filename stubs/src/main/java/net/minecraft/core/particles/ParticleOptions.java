// Stand-in for Minecraft 1.21.1's net.minecraft.core.particles.ParticleOptions, for running the mod here.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
