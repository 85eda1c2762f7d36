// Stand-in for Minecraft 1.21.1's net.minecraft.network.syncher.EntityDataAccessor, for running the mod here.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
