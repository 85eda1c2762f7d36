// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.border.WorldBorder, for running the mod here (fixed, centred on 0, 0).
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private static final double SIZE = 5.9999968E7D;

    public boolean isWithinBounds(BlockPos pos) {
        return Math.abs(pos.getX() + 0.5D) < SIZE / 2.0D && Math.abs(pos.getZ() + 0.5D) < SIZE / 2.0D;
    }
}
