// Stand-in for Minecraft 1.21.1's net.minecraft.core.Registry, for running the mod here (a type marker only).
package net.minecraft.core;

public interface Registry<T> {
}
