// Stand-in for Minecraft 1.21.1's net.minecraft.core.particles.ParticleType, for running the mod here.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    private final String name;

    ParticleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
