/*
 * Gives GeckoLib the geometry, animation and skin for the tiger. The model and animation are the
 * same for every tiger, and the skin is chosen per entity by indexing a two-entry table with its
 * color variant.
 */
package ru.lorveto.ferociouscreature.client;

import net.minecraft.resources.ResourceLocation;

import ru.lorveto.ferociouscreature.FerociousCreatureMod;
import ru.lorveto.ferociouscreature.entity.TigerEntity;

import software.bernie.geckolib.model.GeoModel;

public class TigerModel extends GeoModel<TigerEntity> {
    private static final ResourceLocation MODEL = FerociousCreatureMod.id("geo/tiger.geo.json");
    private static final ResourceLocation ANIMATION = FerociousCreatureMod.id("animations/tiger.animation.json");
    private static final ResourceLocation[] TEXTURES = new ResourceLocation[] {
        FerociousCreatureMod.id("textures/entity/tiger/tiger_orange.png"),
        FerociousCreatureMod.id("textures/entity/tiger/tiger_white.png")
    };

    @Override
    public ResourceLocation getModelResource(TigerEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(TigerEntity entity) {
        // The variant is the array index, so only 0 (orange) and 1 (white) are valid; any other
        // value throws ArrayIndexOutOfBoundsException.
        return TEXTURES[entity.getColorVariant()];
    }

    @Override
    public ResourceLocation getAnimationResource(TigerEntity entity) {
        return ANIMATION;
    }
}
