// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.GameType, for running the mod here.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR
}
