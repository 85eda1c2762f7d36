// Stand-in for Minecraft 1.21.1's net.minecraft.core.particles.ParticleTypes, for running the mod here.
package net.minecraft.core.particles;

/**
 * Only these nine types exist here, as plain named objects that are never registered; the game's
 * class declares many more.
 */
public final class ParticleTypes {
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>("block");
    public static final SimpleParticleType WITCH = new SimpleParticleType("witch");
    public static final SimpleParticleType CLOUD = new SimpleParticleType("cloud");
    public static final SimpleParticleType LARGE_SMOKE = new SimpleParticleType("large_smoke");
    public static final SimpleParticleType SPIT = new SimpleParticleType("spit");
    public static final SimpleParticleType POOF = new SimpleParticleType("poof");
    public static final SimpleParticleType END_ROD = new SimpleParticleType("end_rod");
    public static final SimpleParticleType HEART = new SimpleParticleType("heart");
    public static final SimpleParticleType DAMAGE_INDICATOR = new SimpleParticleType("damage_indicator");

    private ParticleTypes() {
    }
}
