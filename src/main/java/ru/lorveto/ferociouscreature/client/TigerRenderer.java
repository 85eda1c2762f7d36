/*
 * Draws tigers through GeckoLib using TigerModel, with a shadow radius of 0.6.
 */
package ru.lorveto.ferociouscreature.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import ru.lorveto.ferociouscreature.entity.TigerEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class TigerRenderer extends GeoEntityRenderer<TigerEntity> {
    public TigerRenderer(EntityRendererProvider.Context context) {
        super(context, new TigerModel());
        this.shadowRadius = 0.6f;
    }
}
