/*
 * Renders each Fenrir through GeckoLib with a FenrirModel made once per renderer; the only thing
 * it changes from the base renderer is the shadow size.
 */
package ru.lorveto.ferociouscreature.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import ru.lorveto.ferociouscreature.entity.FenrirEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class FenrirRenderer extends GeoEntityRenderer<FenrirEntity> {
    public FenrirRenderer(EntityRendererProvider.Context context) {
        super(context, new FenrirModel());
        // Shadow radius in blocks.
        this.shadowRadius = 1.4f;
    }
}
