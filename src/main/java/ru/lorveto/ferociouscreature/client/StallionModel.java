/*
 * Gives GeckoLib the geometry, animation and skin for the stallion. The model and animation are
 * fixed, and the skin is picked per entity from a three-entry table by the entity's color variant.
 */
package ru.lorveto.ferociouscreature.client;

import net.minecraft.resources.ResourceLocation;

import ru.lorveto.ferociouscreature.FerociousCreatureMod;
import ru.lorveto.ferociouscreature.entity.StallionEntity;

import software.bernie.geckolib.model.GeoModel;

public class StallionModel extends GeoModel<StallionEntity> {
    private static final ResourceLocation MODEL = FerociousCreatureMod.id("geo/stallion.geo.json");
    private static final ResourceLocation ANIMATION = FerociousCreatureMod.id("animations/stallion.animation.json");
    /**
     * The order of these entries is the mapping from variant number to skin: 0 orange, 1 grey, 2
     * brown.
     */
    private static final ResourceLocation[] TEXTURES = new ResourceLocation[] {
        FerociousCreatureMod.id("textures/entity/stallion/stallion_orange.png"),
        FerociousCreatureMod.id("textures/entity/stallion/stallion_grey.png"),
        FerociousCreatureMod.id("textures/entity/stallion/stallion_brown.png")
    };

    @Override
    public ResourceLocation getModelResource(StallionEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(StallionEntity animatable) {
        // getColorVariant is used directly as the index, so it must stay in 0..2; any other value
        // throws ArrayIndexOutOfBoundsException here.
        return TEXTURES[animatable.getColorVariant()];
    }

    @Override
    public ResourceLocation getAnimationResource(StallionEntity animatable) {
        return ANIMATION;
    }
}
