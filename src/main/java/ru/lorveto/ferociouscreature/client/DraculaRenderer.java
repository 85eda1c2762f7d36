/*
 * Renders each Dracula through GeckoLib with a DraculaModel made once per renderer; the only thing
 * it changes from the base renderer is the shadow size.
 */
package ru.lorveto.ferociouscreature.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import ru.lorveto.ferociouscreature.entity.DraculaEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class DraculaRenderer extends GeoEntityRenderer<DraculaEntity> {
    public DraculaRenderer(EntityRendererProvider.Context context) {
        super(context, new DraculaModel());
        // Shadow radius in blocks.
        this.shadowRadius = 1.2f;
    }
}
