// Stand-in for Minecraft 1.21.1's net.minecraft.core.Position, for running the mod here.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
