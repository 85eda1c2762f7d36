// Stand-in for Minecraft 1.21.1's net.minecraft.world.effect.MobEffect, for running the mod here (effects only count down).
package net.minecraft.world.effect;

public class MobEffect {
    private final String name;

    MobEffect(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
