/*
 * Draws a spinning projectile as a cluster of shrunken block models instead of a textured mesh.
 * render turns the pose stack toward the entity's interpolated heading, adds a tumble driven by
 * the entity's spin value, then calls renderPart once per piece. Each renderPart call pushes and
 * pops its own pose, so a piece's offset, rotation and scale never leak into the next piece or
 * into the shared heading and tumble.
 */
package ru.lorveto.ferociouscreature.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import ru.lorveto.ferociouscreature.entity.SpiderSpitProjectileEntity;

public class SpiderSpitProjectileRenderer extends EntityRenderer<SpiderSpitProjectileEntity> {
    /**
     * Passed to every piece as its light value, so the pieces ignore the world light that render
     * receives in packedLight.
     */
    private static final int FULL_BRIGHT = 15728880;
    private final BlockRenderDispatcher blockRenderer;

    public SpiderSpitProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Taken from the context once and reused for every frame's block draws.
        this.blockRenderer = context.getBlockRenderDispatcher();
    }

    @Override
    public void render(
        SpiderSpitProjectileEntity entity,
        float entityYaw,
        float partialTick,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight
    ) {
        poseStack.pushPose();

        // Both angles are interpolated between last tick and this tick with partialTick, so motion
        // stays smooth between game ticks.
        float yaw = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
        float pitch = Mth.rotLerp(partialTick, entity.xRotO, entity.getXRot());
        float spin = entity.getSpin(partialTick);

        // The heading rotations are applied before the tumble rotations, so the tumble happens
        // inside the frame already turned toward the direction of flight.
        poseStack.mulPose(Axis.YP.rotationDegrees(yaw - 90.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(pitch));

        // The three axes turn at different fractions of spin (0.55, 1, 0.35), so the cluster
        // tumbles unevenly rather than turning on one axis.
        poseStack.mulPose(Axis.XP.rotationDegrees(spin * 0.55F));
        poseStack.mulPose(Axis.YP.rotationDegrees(spin));
        poseStack.mulPose(Axis.ZP.rotationDegrees(spin * 0.35F));

        // Arguments after the buffer are scale, x/y/z offset and X/Y/Z rotation in degrees; parts
        // with a spin term keep turning on their own on top of the shared tumble.
        renderPart(Blocks.WHITE_STAINED_GLASS.defaultBlockState(), poseStack, buffer, 0.48F, 0.0, 0.0, 0.0, 0.0F, 0.0F, 0.0F);
        renderPart(Blocks.WHITE_STAINED_GLASS_PANE.defaultBlockState(), poseStack, buffer, 0.62F, 0.02, 0.0, 0.0, 0.0F, spin * 0.60F, 90.0F);
        renderPart(Blocks.WHITE_STAINED_GLASS_PANE.defaultBlockState(), poseStack, buffer, 0.52F, -0.08, 0.05, 0.0, 75.0F, 0.0F, spin * 0.45F);
        renderPart(Blocks.COBWEB.defaultBlockState(), poseStack, buffer, 0.42F, 0.08, -0.04, 0.02, spin * 0.25F, 45.0F, 20.0F);
        renderPart(Blocks.WHITE_STAINED_GLASS.defaultBlockState(), poseStack, buffer, 0.24F, 0.24, 0.08, 0.02, spin, 35.0F, 0.0F);
        renderPart(Blocks.WHITE_STAINED_GLASS.defaultBlockState(), poseStack, buffer, 0.20F, -0.22, -0.05, -0.06, 0.0F, spin * 0.9F, 55.0F);

        // Popping here restores the caller's pose before the base class render runs.
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /**
     * Draws one block model scaled down about its own center and placed at the given offset. After
     * the scale and the -0.5*scale shift, the unit block's 0..1 range spans -scale/2..scale/2; for
     * example, scale 0.48 gives a cube from -0.24 to 0.24. The rotations are applied before that
     * shift, so the cube turns about its center and only then moves by (x, y, z).
     */
    private void renderPart(
        BlockState state,
        PoseStack poseStack,
        MultiBufferSource buffer,
        float scale,
        double x,
        double y,
        double z,
        float rotX,
        float rotY,
        float rotZ
    ) {
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        poseStack.mulPose(Axis.XP.rotationDegrees(rotX));
        poseStack.mulPose(Axis.YP.rotationDegrees(rotY));
        poseStack.mulPose(Axis.ZP.rotationDegrees(rotZ));
        poseStack.translate(-0.5 * scale, -0.5 * scale, -0.5 * scale);
        poseStack.scale(scale, scale, scale);

        this.blockRenderer.renderSingleBlock(
            state,
            poseStack,
            buffer,
            FULL_BRIGHT,
            OverlayTexture.NO_OVERLAY
        );
        poseStack.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(SpiderSpitProjectileEntity entity) {
        // The pieces are block models, so the block atlas is reported as this entity's texture.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
