/*
 * Draws stallions through GeckoLib using StallionModel, with a shadow radius of 0.9.
 */
package ru.lorveto.ferociouscreature.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import ru.lorveto.ferociouscreature.entity.StallionEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class StallionRenderer extends GeoEntityRenderer<StallionEntity> {
    public StallionRenderer(EntityRendererProvider.Context context) {
        super(context, new StallionModel());
        this.shadowRadius = 0.9f;
    }
}
