// Stand-in for Minecraft 1.21.1's net.minecraft.sounds.SoundSource, for running the mod here.
package net.minecraft.sounds;

public enum SoundSource {
    HOSTILE,
    NEUTRAL,
    PLAYERS,
    BLOCKS
}
