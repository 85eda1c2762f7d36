// Stand-in for Minecraft 1.21.1's net.minecraft.world.InteractionResult, for running the mod here.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL
}
