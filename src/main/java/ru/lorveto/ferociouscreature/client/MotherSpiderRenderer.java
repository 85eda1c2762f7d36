/*
 * Renders each Mother Spider through GeckoLib with a MotherSpiderModel made once per renderer; the
 * only thing it changes from the base renderer is its 1.8-block shadow.
 */
package ru.lorveto.ferociouscreature.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import ru.lorveto.ferociouscreature.entity.MotherSpiderEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class MotherSpiderRenderer extends GeoEntityRenderer<MotherSpiderEntity> {
    public MotherSpiderRenderer(EntityRendererProvider.Context context) {
        super(context, new MotherSpiderModel());
        // Shadow radius in blocks.
        this.shadowRadius = 1.8f;
    }
}
