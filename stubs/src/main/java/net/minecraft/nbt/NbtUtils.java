// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.NbtUtils, for running the mod here.
package net.minecraft.nbt;

import net.minecraft.world.level.block.state.BlockState;

public final class NbtUtils {
    private NbtUtils() {
    }

    /**
     * The block's id under "Name"; the blocks this host writes have no properties.
     */
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", state.getBlock().getId().toString());
        return tag;
    }
}
