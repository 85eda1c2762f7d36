// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.levelgen.Heightmap, for running the mod here.
package net.minecraft.world.level.levelgen;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE,
        MOTION_BLOCKING_NO_LEAVES;

        /**
         * Whether a block counts as the top of its column for this map.
         */
        public boolean isTop(BlockState state) {
            return this == WORLD_SURFACE ? !state.isAir() : state.getBlock().isSolid() && !state.is(BlockTags.LEAVES);
        }
    }
}
