// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.ServerLevelAccessor, for running the mod here.
package net.minecraft.world.level;

public interface ServerLevelAccessor extends BlockGetter {
}
