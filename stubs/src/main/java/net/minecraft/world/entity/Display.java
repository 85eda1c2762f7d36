// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.Display, for running the mod here (nothing is drawn).
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Display extends Entity {
    private CompoundTag brightness = new CompoundTag();
    private float viewRange;
    private float shadowRadius;
    private float shadowStrength;
    private float width;
    private float height;
    private int teleportDuration;

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /**
     * Defines nothing in this stub; vanilla Display registers its transformation, interpolation
     * and rendering fields as synched data.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    /**
     * Reads the display settings by their keys: brightness, view_range, shadow_radius,
     * shadow_strength, width, height and teleport_duration.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.brightness = tag.getCompound("brightness");
        this.viewRange = tag.getFloat("view_range");
        this.shadowRadius = tag.getFloat("shadow_radius");
        this.shadowStrength = tag.getFloat("shadow_strength");
        this.width = tag.getFloat("width");
        this.height = tag.getFloat("height");
        this.teleportDuration = tag.getInt("teleport_duration");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("brightness", this.brightness);
        tag.putFloat("view_range", this.viewRange);
        tag.putFloat("shadow_radius", this.shadowRadius);
        tag.putFloat("shadow_strength", this.shadowStrength);
        tag.putFloat("width", this.width);
        tag.putFloat("height", this.height);
        tag.putInt("teleport_duration", this.teleportDuration);
    }

    public static class BlockDisplay extends Display {
        private BlockState blockState = Blocks.AIR.defaultBlockState();

        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public BlockState getBlockState() {
            return this.blockState;
        }

        /**
         * The block_state tag names the block under "Name".
         */
        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            super.readAdditionalSaveData(tag);
            // Only the Name is read, and that block's default state is taken; vanilla reads the
            // Properties too, so saved block properties are lost here.
            this.blockState = Block.byId(parse(tag.getCompound("block_state").getString("Name"))).defaultBlockState();
        }

        private static ResourceLocation parse(String id) {
            int colon = id.indexOf(':');
            return colon < 0 ? ResourceLocation.withDefaultNamespace(id)
                    : ResourceLocation.fromNamespaceAndPath(id.substring(0, colon), id.substring(colon + 1));
        }
    }
}
