// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.MobSpawnType, for running the mod here.
package net.minecraft.world.entity;

public enum MobSpawnType {
    SPAWN_EGG
}
