// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.block.BlockRenderDispatcher, for running the mod here.
package net.minecraft.client.renderer.block;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Draws nothing: each block it is asked to draw is kept in {@link #drawn} with a copy of the pose
 * it would have been drawn with.
 */
public class BlockRenderDispatcher {
    public final List<DrawnBlock> drawn = new ArrayList<>();

    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        this.drawn.add(new DrawnBlock(state, new Matrix4f(poseStack.last().pose())));
    }

    public record DrawnBlock(BlockState state, Matrix4f pose) {
    }
}
