/*
 * Renders each DireFang through GeckoLib with a DireFangModel made once per renderer; the only
 * thing it changes from the base renderer is the shadow size.
 */
package ru.lorveto.ferociouscreature.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import ru.lorveto.ferociouscreature.entity.DireFangEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class DireFangRenderer extends GeoEntityRenderer<DireFangEntity> {
    public DireFangRenderer(EntityRendererProvider.Context context) {
        super(context, new DireFangModel());
        // Shadow radius in blocks.
        this.shadowRadius = 2.2f;
    }
}
