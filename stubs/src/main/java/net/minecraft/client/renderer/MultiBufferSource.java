// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.MultiBufferSource, for running the mod here.
package net.minecraft.client.renderer;

/**
 * Where vertices would go. Nothing is drawn here, so it is only passed along.
 */
public interface MultiBufferSource {
}
