// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.Blocks, for running the mod here (the blocks the mod and its tests use).
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.BlockTags;

public final class Blocks {
    public static final Block AIR = new Block("air", false, Set.of());
    public static final Block STONE = new Block("stone", true, Set.of());
    public static final Block OAK_LOG = new Block("oak_log", true, Set.of(BlockTags.LOGS));
    public static final Block OAK_LEAVES = new Block("oak_leaves", true, Set.of(BlockTags.LEAVES));
    /**
     * No collision in this stub, though Minecraft's campfire has a low partial collision shape.
     */
    public static final Block CAMPFIRE = new CampfireBlock("campfire");
    public static final Block AMETHYST_BLOCK = new Block("amethyst_block", true, Set.of());
    public static final Block AMETHYST_CLUSTER = new Block("amethyst_cluster", false, Set.of());
    public static final Block LARGE_AMETHYST_BUD = new Block("large_amethyst_bud", false, Set.of());
    public static final Block WHITE_STAINED_GLASS = new Block("white_stained_glass", true, Set.of());
    /**
     * A full solid cube here, whereas Minecraft's pane has a thin partial shape.
     */
    public static final Block WHITE_STAINED_GLASS_PANE = new Block("white_stained_glass_pane", true, Set.of());
    public static final Block COBWEB = new Block("cobweb", false, Set.of());
    public static final Block RED_STAINED_GLASS = new Block("red_stained_glass", true, Set.of());
    public static final Block RED_STAINED_GLASS_PANE = new Block("red_stained_glass_pane", true, Set.of());
    public static final Block NETHER_WART_BLOCK = new Block("nether_wart_block", true, Set.of());

    private Blocks() {
    }
}
