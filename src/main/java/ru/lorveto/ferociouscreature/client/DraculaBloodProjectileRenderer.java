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

import ru.lorveto.ferociouscreature.entity.DraculaBloodProjectileEntity;

/**
 * Draws the blood lance as a shaft of block parts along its flight line, rolling about that line.
 */
public class DraculaBloodProjectileRenderer extends EntityRenderer<DraculaBloodProjectileEntity> {
    /**
     * Passed instead of packedLight, so the lance glows the same in dark caves as in daylight.
     */
    private static final int FULL_BRIGHT = 15728880;
    private final BlockRenderDispatcher blockRenderer;

    public DraculaBloodProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.blockRenderer = context.getBlockRenderDispatcher();
    }

    @Override
    public void render(
        DraculaBloodProjectileEntity entity,
        float entityYaw,
        float partialTick,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight
    ) {
        poseStack.pushPose();

        float yaw = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
        float pitch = Mth.rotLerp(partialTick, entity.xRotO, entity.getXRot());
        float spin = entity.getSpin(partialTick);

        // The entity's yaw is 0 facing +Z and its pitch is negative when rising, so these turn
        // local X (the tip) along the flight line, tilted up when rising; rolling about X then
        // keeps the lance pointed where it flies.
        poseStack.mulPose(Axis.YP.rotationDegrees(-yaw - 90.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(-pitch));
        poseStack.mulPose(Axis.XP.rotationDegrees(spin));

        // Lengths run along the flight line, in blocks; x is the part's centre on it, so the tip
        // leads at +0.56 and the tail drop trails at -0.55.
        renderPart(Blocks.RED_STAINED_GLASS.defaultBlockState(), poseStack, buffer, 1.00F, 0.14F, 0.0, 0.0F, 0.0F);
        renderPart(Blocks.NETHER_WART_BLOCK.defaultBlockState(), poseStack, buffer, 0.22F, 0.22F, 0.56, 45.0F, 45.0F);
        // Two crossed fins near the tail.
        renderPart(Blocks.RED_STAINED_GLASS_PANE.defaultBlockState(), poseStack, buffer, 0.40F, 0.40F, -0.30, 0.0F, 0.0F);
        renderPart(Blocks.RED_STAINED_GLASS_PANE.defaultBlockState(), poseStack, buffer, 0.40F, 0.40F, -0.30, 90.0F, 0.0F);
        // The tail drop also tumbles on its own, at a different rate from the roll.
        renderPart(Blocks.NETHER_WART_BLOCK.defaultBlockState(), poseStack, buffer, 0.16F, 0.16F, -0.55, spin * 0.5F, spin * 0.8F);

        // Popped before super.render so anything the base renderer draws is not rolled with the
        // lance.
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /**
     * Draws a block stretched to length along the flight line and thickness across it, centred
     * on the line at x, turned rotX about the line and then rotZ.
     */
    private void renderPart(
        BlockState state,
        PoseStack poseStack,
        MultiBufferSource buffer,
        float length,
        float thickness,
        double x,
        float rotX,
        float rotZ
    ) {
        // Isolates this part's transforms from the parts drawn after it.
        poseStack.pushPose();
        poseStack.translate(x, 0.0, 0.0);
        poseStack.mulPose(Axis.XP.rotationDegrees(rotX));
        poseStack.mulPose(Axis.ZP.rotationDegrees(rotZ));
        // Centres the unit block on the pivot, e.g. length 1.0 spans -0.5 to 0.5 along the line.
        poseStack.translate(-0.5 * length, -0.5 * thickness, -0.5 * thickness);
        poseStack.scale(length, thickness, thickness);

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
    public ResourceLocation getTextureLocation(DraculaBloodProjectileEntity entity) {
        // Parts are drawn from block models, so they sample the block atlas.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
