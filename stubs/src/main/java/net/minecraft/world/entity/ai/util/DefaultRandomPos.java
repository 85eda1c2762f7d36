// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.util.DefaultRandomPos, for running the mod here.
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Random spots the mob can stand on (two free blocks over a solid one) within the given
 * horizontal and vertical range, or null after ten failed tries.
 */
public final class DefaultRandomPos {
    private static final int TRIES = 10;

    private DefaultRandomPos() {
    }

    @Nullable
    public static Vec3 getPos(PathfinderMob mob, int radius, int verticalRange) {
        return find(mob, radius, verticalRange, null);
    }

    /**
     * Only spots on the far side of the mob from the given position count.
     */
    @Nullable
    public static Vec3 getPosAway(PathfinderMob mob, int radius, int verticalRange, Vec3 avoid) {
        return find(mob, radius, verticalRange, mob.position().subtract(avoid));
    }

    @Nullable
    private static Vec3 find(PathfinderMob mob, int radius, int verticalRange, @Nullable Vec3 awayDirection) {
        RandomSource random = mob.getRandom();
        Level level = mob.level();
        for (int i = 0; i < TRIES; i++) {
            int dx = random.nextInt(2 * radius + 1) - radius;
            int dz = random.nextInt(2 * radius + 1) - radius;
            if (awayDirection != null && dx * awayDirection.x + dz * awayDirection.z <= 0.0D) {
                continue;
            }
            BlockPos top = mob.blockPosition().offset(dx, verticalRange, dz);
            for (int dy = 0; dy <= 2 * verticalRange; dy++) {
                BlockPos feet = top.offset(0, -dy, 0);
                if (level.getBlockState(feet.below()).getBlock().isSolid() && level.isEmptyBlock(feet) && level.isEmptyBlock(feet.above())) {
                    return new Vec3(feet.getX() + 0.5D, feet.getY(), feet.getZ() + 0.5D);
                }
            }
        }
        return null;
    }
}
