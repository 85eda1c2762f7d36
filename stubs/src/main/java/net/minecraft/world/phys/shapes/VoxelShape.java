// Stand-in for Minecraft 1.21.1's net.minecraft.world.phys.shapes.VoxelShape, for running the mod here (a full cube or nothing).
package net.minecraft.world.phys.shapes;

public final class VoxelShape {
    private final boolean empty;

    public VoxelShape(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() {
        return this.empty;
    }
}
