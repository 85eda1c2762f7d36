// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.Block, for running the mod here.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * A block is either a full solid cube (collision, sturdy faces, blocks motion) or has no
 * collision at all.
 */
public class Block {
    private static final Map<ResourceLocation, Block> BY_ID = new HashMap<>();

    private final ResourceLocation id;
    private final boolean solid;
    /**
     * Tags are fixed when the block is built here, while Minecraft loads block tags from data
     * packs and can change them on reload.
     */
    private final Set<TagKey<Block>> tags;
    private BlockState defaultState;

    Block(String name, boolean solid, Set<TagKey<Block>> tags) {
        this.id = ResourceLocation.withDefaultNamespace(name);
        this.solid = solid;
        this.tags = tags;
        this.defaultState = new BlockState(this, new LinkedHashMap<>());
        BY_ID.put(this.id, this);
    }

    public static Block byId(ResourceLocation id) {
        return BY_ID.getOrDefault(id, Blocks.AIR);
    }

    protected <T extends Comparable<T>> void registerDefault(Property<T> property, T value) {
        this.defaultState = this.defaultState.setValue(property, value);
    }

    public BlockState defaultBlockState() {
        return this.defaultState;
    }

    public ResourceLocation getId() {
        return this.id;
    }

    public boolean isSolid() {
        return this.solid;
    }

    public boolean isIn(TagKey<Block> tag) {
        return this.tags.contains(tag);
    }

    @Override
    public String toString() {
        return "Block{" + this.id + "}";
    }
}
