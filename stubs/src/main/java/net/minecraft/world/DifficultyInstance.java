// Stand-in for Minecraft 1.21.1's net.minecraft.world.DifficultyInstance, for running the mod here (no difficulty scaling).
package net.minecraft.world;

public class DifficultyInstance {
}
