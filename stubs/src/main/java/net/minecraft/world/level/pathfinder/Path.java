// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.pathfinder.Path, for running the mod here (a straight line to its end).
package net.minecraft.world.level.pathfinder;

import net.minecraft.world.phys.Vec3;

public class Path {
    private final Vec3 end;

    public Path(Vec3 end) {
        this.end = end;
    }

    public Vec3 getEnd() {
        return this.end;
    }
}
