// Stand-in for Minecraft 1.21.1's net.minecraft.network.protocol.Packet, for running the mod here (packets are only recorded).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
