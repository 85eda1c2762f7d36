// Stand-in for Minecraft 1.21.1's net.minecraft.network.syncher.EntityDataSerializer, for running the mod here (nothing is sent).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
